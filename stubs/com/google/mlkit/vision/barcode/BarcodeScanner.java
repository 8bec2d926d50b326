// Stand-in for ML Kit's barcode scanner client (part of the ZXing-backed stand-in, see BarcodeScanning).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Declares no close(), unlike ML Kit's scanner, which is Closeable.
 */
public interface BarcodeScanner {
    /** The codes found in the image; an empty list when there are none. */
    Task<List<Barcode>> process(InputImage image);
}
