/*
 * Measures a face's offset from the frame centre and the brightness of a frame.
 */
package unnamed;

import android.graphics.Bitmap;

import com.kbyai.facesdk.FaceBox;

/** Measures on analysed frames. */
public class ImageUtils {

    /**
     * 1 when the face's centre is the frame's centre, falling to 0 when it is {@code margin} of the
     * frame's width or height away from it, and below 0 further out.
     */
    public static double centerScore(FaceBox face, int width, int height, double margin) {
        // Example: width 100, margin 0.5 and a face centred at x 75 give dx = 25 / 50 = 0.5, so
        // the score is 0.5 if dy is smaller.
        double dx = Math.abs((face.x1 + face.x2) / 2.0 - width / 2.0) / (width * margin);
        double dy = Math.abs((face.y1 + face.y2) / 2.0 - height / 2.0) / (height * margin);
        return 1 - Math.max(dx, dy);
    }

    /** The mean luma (0-255) of the bitmap. */
    public static int averageLuminance(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long sum = 0;
        for (int p : pixels) {
            // Weighted red, green and blue in thousandths, with integer division per pixel; a pure
            // white pixel gives 255 and pure black gives 0.
            sum += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        // An empty bitmap gives 0 instead of dividing by zero.
        return pixels.length == 0 ? 0 : (int) (sum / pixels.length);
    }
}
