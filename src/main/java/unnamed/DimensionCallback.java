/*
 * Receives a new width and height in pixels or units chosen by the caller.
 */
package unnamed;

public interface DimensionCallback {

  public void onDimensionsChanged(int width, int height);
}
