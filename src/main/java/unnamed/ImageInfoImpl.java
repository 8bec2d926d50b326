/*
 * Immutable value holding an image's tag bundle, timestamp, rotation and sensor-to-buffer matrix,
 * with value-based equals, hashCode and toString.
 */
package unnamed;

import android.graphics.Matrix;

public final class ImageInfoImpl extends ImmutableImageInfo {
  public final TagBundle tagBundle;
  public final long timestamp;
  public final int rotationDegrees;
  public final Matrix sensorToBufferTransformMatrix;

  public ImageInfoImpl(TagBundle tagBundle, long timestamp, int rotationDegrees, Matrix sensorToBufferTransformMatrix) {
    // Both object fields are required, and null for either throws NullPointerException, so equals,
    // hashCode and toString can use them without checks.
    if (tagBundle == null) {
      throw new NullPointerException("Null tagBundle");
    }
    this.tagBundle = tagBundle;
    this.timestamp = timestamp;
    this.rotationDegrees = rotationDegrees;
    if (sensorToBufferTransformMatrix == null) {
      throw new NullPointerException("Null sensorToBufferTransformMatrix");
    }
    this.sensorToBufferTransformMatrix = sensorToBufferTransformMatrix;
  }

  @Override
  public TagBundle getTagBundle() {
    return tagBundle;
  }

  @Override
  public Matrix getSensorToBufferTransformMatrix() {
    return sensorToBufferTransformMatrix;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public int getRotationDegrees() {
    return rotationDegrees;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any ImmutableImageInfo and compares through its getters, so a different
    // implementation with the same four values counts as equal.
    if (o instanceof ImmutableImageInfo) {
      ImmutableImageInfo other = (ImmutableImageInfo) o;
      if (tagBundle.equals(other.getTagBundle()) && timestamp == other.getTimestamp()
          && rotationDegrees == other.getRotationDegrees()
          && sensorToBufferTransformMatrix.equals(other.getSensorToBufferTransformMatrix())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is XORed into the running value, which is then multiplied by 1000003. The long
    // timestamp is folded to an int by XORing its high and low halves; for example, timestamp 5
    // folds to 5 ^ 0 = 5.
    int h = (tagBundle.hashCode() ^ 1000003) * 1000003;
    long timestamp = this.timestamp;
    return ((h ^ (int) (timestamp ^ timestamp >>> 32)) * 1000003 ^ rotationDegrees) * 1000003
        ^ sensorToBufferTransformMatrix.hashCode();
  }

  @Override
  public String toString() {
    // Prints under the name ImmutableImageInfo, not this class's own name.
    return "ImmutableImageInfo{tagBundle=" + tagBundle + ", timestamp=" + timestamp + ", rotationDegrees="
        + rotationDegrees + ", sensorToBufferTransformMatrix=" + sensorToBufferTransformMatrix + "}";
  }
}
