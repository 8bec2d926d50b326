// Stand-in for OpenCV's Android Utils (its pixel copy is Android-native code that can't load on this
// JVM): it copies pixels between an android.graphics.Bitmap and an openpnp OpenCV Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** The bitmap as an RGBA Mat (CV_8UC4) of its size, as OpenCV for Android gives it. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Draws an 8-bit gray, RGB or RGBA Mat into a bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols(), height = mat.rows(), channels = mat.channels();
        if (width != bmp.getWidth() || height != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat and Bitmap differ in size");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xff;
            int g = channels < 3 ? r : data[i * channels + 1] & 0xff;
            int b = channels < 3 ? r : data[i * channels + 2] & 0xff;
            int a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
