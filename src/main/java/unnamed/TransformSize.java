/*
 * Immutable pair of a graphics Matrix and a Size, holding the same references passed in.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Size;

public final class TransformSize {
    public final Matrix transform;
    public final Size size;

    public TransformSize(Matrix transform, Size size) {
        this.transform = transform;
        this.size = size;
    }
}
