// Stand-in for ML Kit's InputImage (part of the ZXing-backed barcode stand-in, see
// com.google.mlkit.vision.barcode.BarcodeScanning): a bitmap or a YUV camera frame and its rotation.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

/**
 * Builds only from a bitmap or a media image, and exposes no width, height or format. ML Kit's
 * InputImage also builds from byte arrays, byte buffers and file paths.
 */
public class InputImage {
    private final Bitmap bitmap;
    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, Image mediaImage, int rotationDegrees) {
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        this.bitmap = bitmap;
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null, rotationDegrees);
    }

    /** A YUV_420_888 frame; its Y plane is what the scanner reads. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only YUV_420_888 is supported now");
        }
        return new InputImage(null, image, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    /** How far the image must turn clockwise to stand upright. */
    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
