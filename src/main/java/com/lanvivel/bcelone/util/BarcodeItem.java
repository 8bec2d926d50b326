/*
 * Holds one detected barcode together with its image and the listener to call when it is tapped.
 * bounds stays null until QRCodeView draws the item.
 */
package com.lanvivel.bcelone.util;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;

public class BarcodeItem {

    public Barcode result;
    public Bitmap image;
    public RectF bounds;
    public boolean selected = false;
    public QRCodeAnalyzer.ScanCallback listener;

    public BarcodeItem(Barcode result, Bitmap image, QRCodeAnalyzer.ScanCallback listener) {
        this.result = result;
        this.image = image;
        this.listener = listener;
    }
}
