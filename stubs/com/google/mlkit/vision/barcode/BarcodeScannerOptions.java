// Stand-in for ML Kit's barcode scanner options (part of the ZXing-backed stand-in, see BarcodeScanning).
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    final int formats;
    final ZoomSuggestionOptions zoomSuggestionOptions;

    BarcodeScannerOptions(int formats, ZoomSuggestionOptions zoomSuggestionOptions) {
        this.formats = formats;
        this.zoomSuggestionOptions = zoomSuggestionOptions;
    }

    public static class Builder {
        private int formats;
        private ZoomSuggestionOptions zoomSuggestionOptions;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) {
                formats |= f;
            }
            return this;
        }

        public Builder setZoomSuggestionOptions(ZoomSuggestionOptions zoomSuggestionOptions) {
            this.zoomSuggestionOptions = zoomSuggestionOptions;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats, zoomSuggestionOptions);
        }
    }
}
