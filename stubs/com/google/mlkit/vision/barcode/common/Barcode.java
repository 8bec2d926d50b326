// Stand-in for ML Kit's Barcode (part of the ZXing-backed stand-in, see
// com.google.mlkit.vision.barcode.BarcodeScanning): a found code's text and where it lies.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

/**
 * Holds only the raw text and the box; ML Kit's Barcode also gives the format, value type, raw
 * bytes and corner points.
 */
public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
