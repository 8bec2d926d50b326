package unnamed;

import android.util.Range;
import android.util.Size;

public abstract class ZoomState {
  /**
   * Empty range from 0 to 0, used by builder() until a real range is set.
   */
  public static final Range<Integer> DEFAULT_RANGE = new Range<>(0, 0);
  /** Gets the size. */
  public abstract Size getSize();

  /** Gets the {@link Range} of values. */
  public abstract Range<Integer> getZoomRange();

  /** Gets the {@link ImageScaleType}. */
  public abstract ImageScaleType getScaleType();

  /** Returns the enabled flag. */
  public abstract boolean isEnabled();

  /** Gets the mode. */
  public abstract ZoomMode getMode();

  /** Converts the current state into a builder. */
  public abstract Builder toBuilder();

  /** Creates a new builder for the given size using the default range and mode. */
  public static Builder builder(Size size) {
    // New builders start disabled, with DEFAULT_RANGE and ZoomMode.DEFAULT. No scale type is given
    // here.
    return new AutoZoomState.Builder()
        .setSize(size)
        .setZoomRange(DEFAULT_RANGE)
        .setMode(ZoomMode.DEFAULT)
        .setEnabled(false);
  }

  public abstract static class Builder {
    /** Sets the enabled flag. */
    public abstract Builder setEnabled(boolean enabled);

    /** Sets the mode. */
    public abstract Builder setMode(ZoomMode mode);

    /** Sets the {@link Range} of values. */
    public abstract Builder setZoomRange(Range<Integer> range);

    /** Sets the {@link ImageScaleType}. */
    public abstract Builder setScaleType(ImageScaleType scaleType);

    /** Sets the size. */
    public abstract Builder setSize(Size size);

    /** Builds a {@link ZoomState} object. */
    public abstract ZoomState build();
  }
}
