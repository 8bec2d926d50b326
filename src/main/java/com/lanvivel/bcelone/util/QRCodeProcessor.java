/*
 * Takes one picked image from a content Uri and reports one outcome through ScanCallback. QR
 * scanning is a chain of ML Kit calls, each started from the previous success listener. OneID
 * decoding runs on the calling thread right after the first scan is queued. It is tried only if
 * processOneId is set and the file passes a size check. The plain fields finished, found and
 * oneIdPending are shared by processUri and the ML Kit listeners, and they decide which side
 * reports onScanFailed.
 */
package com.lanvivel.bcelone.util;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import unnamed.OneIDCodeProcessor;

/**
 * Decodes a picked image at 0, 90, 180 and 270 degrees, then as a half-size copy on white. When
 * enabled, it also tries OneID decoding. While oneIdPending is true, the QR callbacks hold back
 * onScanFailed.
 */
public class QRCodeProcessor  {

    public final ContentResolver resolver;
    public final QRCodeAnalyzer.ScanCallback callback;
    /**
     * Set once the QR chain ends, whether by success, error or the last attempt.
     */
    public boolean finished = false;
    public boolean oneIdPending = false;
    /**
     * Set by a QR or OneID success; it makes processUri skip OneID and stops late failure reports.
     */
    public boolean found = false;
    public boolean processOneId = false;
    public final BarcodeScanner scanner  =
            BarcodeScanning.getClient(
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                            .build());

    public QRCodeProcessor(ContentResolver resolver, QRCodeAnalyzer.ScanCallback callback, boolean processOneId) {
        this.processOneId = processOneId;
        this.resolver = resolver;
        this.callback = callback;
    }

    /**
     * Example: a 1000x800 source at 0.5 becomes 500x400 placed at (250, 200) on a white 1000x800
     * ARGB_8888 canvas. scale must lie strictly between 0 and 1.
     */
    public static Bitmap shrinkWithPadding(Bitmap source, float scale) {
        if (source == null || scale <= 0 || scale >= 1) {
            throw new IllegalArgumentException("Invalid bitmap or scale factor");
        }
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();

        int scaledBoxWidth = (int) (originalWidth * scale);
        int scaledBoxHeight = (int) (originalHeight * scale);

        Bitmap shrunkBitmap = Bitmap.createScaledBitmap(source, scaledBoxWidth, scaledBoxHeight, true);

        Bitmap finalBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        // Fill the area around the shrunk image with white
        canvas.drawColor(Color.WHITE);

        // Compute the top-left position to center the shrunk box
        int left = (originalWidth - scaledBoxWidth) / 2;
        int top = (originalHeight - scaledBoxHeight) / 2;

        canvas.drawBitmap(shrunkBitmap, left, top, null);
        return finalBitmap;
    }

    public void processUri(Uri uri) {
        try {
            // Throws IOException for a Uri that cannot be read, which is reported as a failure
            // below.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
            if (bitmap == null) {
                callback.onScanFailed();
                return;
            }

            // Also true when the size cannot be read; see isFileSizeOk.
            oneIdPending = isFileSizeOk(uri, resolver);
            // OneID decoding is tried only with processOneId set and a file within the size limit.
            if(!processOneId) oneIdPending = false;
            // Only queues the first scan, so found is usually still false here, and the OneID
            // decode below runs while the QR chain goes on.
            processBitmap(bitmap, 0);
            if(!oneIdPending) return;
            if (found) return;

            // If not found then process as OneID QR code
            try {
                String oneIdCode = OneIDCodeProcessor.decodeBitmap(bitmap);
                oneIdPending = false;
                if (oneIdCode != null) {
                    found = true;
                    callback.onResultFound(true);
                    callback.onScanSuccess("ONEID-" + oneIdCode);
                    return;
                }
                // The chain ended first and held back its failure because oneIdPending was set, so
                // the failure is reported here. If the chain is still running, its last step
                // reports it.
                if(finished && !found) {
                    callback.onScanFailed();
                }
            } catch (Exception e) {
                oneIdPending = false;
                Log.e("QRCodeProcessor", "Error processing OneID code", e);
                callback.onScanFailed();
            }


        } catch (IOException e) {
            Log.e("QRCodeProcessor", "Error processing QR code", e);
            callback.onScanFailed();
        }
    }
    /**
     * Rotates a copy and scans it at rotation 0, because the pixels are already turned. The
     * unrotated bitmap goes on to the next step, so each angle is measured from the original and
     * never added up.
     */
    public final void processBitmap(Bitmap bitmap, int rotationDegrees) {
        try {
            Bitmap rotatedBitmap= rotationDegrees != 0 ? rotateBitmap(bitmap, rotationDegrees) : bitmap;
            // Use QR decoder
            scanner.process(InputImage.fromBitmap(rotatedBitmap, 0))
                    .addOnSuccessListener(barcodes ->
                            onBarcodesDecoded(rotationDegrees, bitmap, barcodes))
                    .addOnFailureListener(e ->
                            onDecodeError(e));
        } catch (Exception e) {
            finished = true;
            Log.e("QRCodeProcessor", "Error processing QR code", e);
            callback.onScanFailed();
        }
    }
    /**
     * The first code with text ends the chain with success. Otherwise the chain goes 0, 90, 180,
     * 270, then a half-size padded copy tagged 360, and after that it stops.
     */
    public final void onBarcodesDecoded(int rotationDegrees, Bitmap bitmap, List<Barcode> barcodes) {

        // Check if QR code was found
        for(Barcode b : barcodes) {
            if(!Objects.requireNonNull(b.getRawValue()).isEmpty()) {
                found = true;
                finished = true;
                callback.onScanSuccess(b.getRawValue());
                return;
            }
        }

        if(rotationDegrees < 270) {

            processBitmap(bitmap, rotationDegrees + 90);
            return;
        }
        if(rotationDegrees == 270) {
            processBitmap(shrinkWithPadding(bitmap, .5f),360);
            return;
        }
        // The 360 attempt also found nothing; the failure is reported only when no OneID decode is
        // still pending.
        finished = true;
        // If we get here, no QR code was found
        if(!oneIdPending && !found) {
            callback.onScanFailed();
        }
    }

    /**
     * A scanner error ends the chain with no more attempts.
     */
    public final void onDecodeError(Exception e) {
        finished = true;
        if(!oneIdPending) callback.onScanFailed();
    }

    public final Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the result has the width and height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns false only for a known length above 10,000,000 bytes. An unreadable descriptor, an
     * unknown length (-1) or an IOException all give true.
     */
    public boolean isFileSizeOk(Uri uri, ContentResolver resolver) {
        try {
            AssetFileDescriptor fds = resolver.openAssetFileDescriptor(uri, "r");
            if (fds != null) {
                long fileSize = fds.getLength();
                fds.close();
                if (fileSize > 10_000_000) return false;

            }
        } catch (IOException e) {
            Log.e("QRCodeProcessor", "Error processing QR code", e);
        }
        return true;
    }
}
