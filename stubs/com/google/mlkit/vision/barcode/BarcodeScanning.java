// Stand-in for ML Kit's barcode scanning (its bundled decoder is Android-native code that can't load
// on this JVM): the decoding is handed on to ZXing. It reads QR codes, several to an image, and gives
// their boxes in the upright image (the frame turned clockwise by its rotation), as ML Kit does. The
// task is complete when process() returns; its listeners still run on the main thread. With zoom
// suggestions on, a QR code that ZXing finds (its finder patterns) but cannot read is taken as too
// far away: the scanner asks for the zoom at which it would span half the image's shorter side.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Only the form that takes options is here; ML Kit also has a getClient() with no arguments,
     * which scans all formats.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return image -> {
            try {
                // Any format bits other than FORMAT_QR_CODE are ignored. Options that leave out QR
                // get an empty list for every image, where ML Kit would still read the formats
                // they name. A format value of 0 counts as all formats.
                return Tasks.forResult(options.formats == 0 || (options.formats & Barcode.FORMAT_QR_CODE) != 0
                        ? scan(image, options.zoomSuggestionOptions) : new ArrayList<>());
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        };
    }

    private static List<Barcode> scan(InputImage image, ZoomSuggestionOptions zoom) {
        Bitmap bitmap = image.getBitmapInternal();
        Image frame = image.getMediaImage();
        int width = bitmap != null ? bitmap.getWidth() : frame.getWidth();
        int height = bitmap != null ? bitmap.getHeight() : frame.getHeight();
        byte[] luminance = new byte[width * height];
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luminance[i] = (byte) ((((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4);
            }
        } else {
            Image.Plane y = frame.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    luminance[row * width + col] = buffer.get(row * y.getRowStride() + col * y.getPixelStride());
                }
            }
        }
        for (int turned = 0; turned < image.getRotationDegrees(); turned += 90) {
            byte[] upright = new byte[luminance.length];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    upright[col * height + height - 1 - row] = luminance[row * width + col];
                }
            }
            luminance = upright;
            int w = width;
            width = height;
            height = w;
        }
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(binary, HINTS);
        } catch (NotFoundException e) {
            try {
                results = new Result[]{new QRCodeReader().decode(binary, HINTS)};
            } catch (ReaderException none) {
                results = new Result[0];
            }
        }
        if (results.length == 0 && zoom != null) {
            suggestZoom(binary, Math.min(width, height), zoom);
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new Barcode(result.getText(), boundingBox(result.getResultPoints())));
        }
        return barcodes;
    }

    /** Asks for a larger zoom, at most the camera's maximum, when a code is seen but not read. */
    private static void suggestZoom(BinaryBitmap binary, int side, ZoomSuggestionOptions zoom) {
        try {
            Rect box = boundingBox(new Detector(binary.getBlackMatrix()).detect(HINTS).getPoints());
            float ratio = Math.min(zoom.maxSupportedZoomRatio,
                    zoom.zoomRatio * side / (2f * Math.max(box.width(), box.height())));
            if (ratio > zoom.zoomRatio && zoom.zoomCallback.setZoom(ratio)) {
                zoom.zoomRatio = ratio;
            }
        } catch (ReaderException unseen) {
            // no code in sight
        }
    }

    /**
     * ZXing gives the centres of the bottom-left, top-left and top-right finder patterns; the code
     * reaches 3.5 modules beyond each centre, and its fourth corner completes the parallelogram.
     */
    private static Rect boundingBox(ResultPoint[] points) {
        ResultPoint bottomLeft = points[0], topLeft = points[1], topRight = points[2];
        float reach = topLeft instanceof FinderPattern ? 3.5f * ((FinderPattern) topLeft).getEstimatedModuleSize() : 0f;
        float ux = topRight.getX() - topLeft.getX(), uy = topRight.getY() - topLeft.getY();
        float vx = bottomLeft.getX() - topLeft.getX(), vy = bottomLeft.getY() - topLeft.getY();
        float u = reach / (float) Math.hypot(ux, uy), v = reach / (float) Math.hypot(vx, vy);
        float[] xs = {topLeft.getX() - ux * u - vx * v, topRight.getX() + ux * u - vx * v,
                bottomLeft.getX() - ux * u + vx * v, topRight.getX() + vx + ux * u + vx * v};
        float[] ys = {topLeft.getY() - uy * u - vy * v, topRight.getY() + uy * u - vy * v,
                bottomLeft.getY() - uy * u + vy * v, topRight.getY() + vy + uy * u + vy * v};
        float left = xs[0], top = ys[0], right = xs[0], bottom = ys[0];
        for (int i = 1; i < 4; i++) {
            left = Math.min(left, xs[i]);
            right = Math.max(right, xs[i]);
            top = Math.min(top, ys[i]);
            bottom = Math.max(bottom, ys[i]);
        }
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
