/*
 * A holder class that is never instantiated. Its nested shadow is what a test run registers, and
 * it does all its work in one static method: easy cases go to the stock shadow, and every other
 * case builds a new bitmap from pixel arrays.
 */
package com.lanvivel.bcelone;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/** Shadows for what Robolectric's legacy graphics leave out and the app's pictures need, done as a device does. */
public final class LegacyGraphics {
    private LegacyGraphics() {
    }

    /**
     * Bitmap.createBitmap(source, x, y, width, height, matrix, filter), which legacy graphics leave
     * without pixels for any matrix but the identity: the part is mapped through the matrix, its
     * mapped bounds moved to the origin, each pixel taken from the nearest source pixel (exact for
     * quarter turns and mirrors).
     */
    @Implements(Bitmap.class)
    public static class MatrixBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
            // Null and identity matrices go unchanged to the stock shadow, so only real transforms
            // take the resampling path below.
            if (m == null || m.isIdentity()) {
                return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
            }
            float[] v = new float[9];
            m.getValues(v);
            // getValues is row-major (scaleX, skewX, transX, skewY, scaleY, transY, …), while
            // AffineTransform takes (m00, m10, m01, m11, m02, m12), hence the order v[0], v[3],
            // v[1], v[4], v[2], v[5].
            AffineTransform t = new AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]);
            Rectangle2D box = t.createTransformedShape(new Rectangle2D.Float(0, 0, w, h)).getBounds2D();
            // The rounded mapped bounds give the output size: a quarter turn of a 4×2 part gives a
            // 2×4 box, so bw=2 and bh=4.
            int bw = (int) Math.round(box.getWidth()), bh = (int) Math.round(box.getHeight());
            double[] at = new double[2 * bw * bh];
            for (int i = 0; i < bw * bh; i++) {
                // Each output pixel's centre, offset by the box origin, is queued for
                // back-mapping. i % bw is its column and i / bw is its row.
                at[2 * i] = box.getX() + i % bw + 0.5;
                at[2 * i + 1] = box.getY() + i / bw + 0.5;
            }
            try {
                // Mapping the centres back through the inverse finds where each output pixel comes
                // from. A matrix with no inverse, such as a scale of 0, ends here as an
                // IllegalArgumentException.
                t.createInverse().transform(at, 0, at, 0, bw * bh);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            int[] from = new int[w * h], to = new int[bw * bh];
            src.getPixels(from, 0, w, x, y, w, h);
            for (int i = 0; i < to.length; i++) {
                // Flooring picks the source pixel that contains the mapped centre. Centres that
                // fall outside the w×h part give transparent 0.
                int sx = (int) Math.floor(at[2 * i]), sy = (int) Math.floor(at[2 * i + 1]);
                to[i] = sx >= 0 && sy >= 0 && sx < w && sy < h ? from[sy * w + sx] : 0;
            }
            // The bitmap made from an int array is immutable, so it is copied to take on the
            // source's mutability.
            return Bitmap.createBitmap(to, bw, bh, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, src.isMutable());
        }
    }
}
