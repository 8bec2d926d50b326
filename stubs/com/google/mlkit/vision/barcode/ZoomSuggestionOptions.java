// Stand-in for ML Kit's zoom suggestion options (part of the ZXing-backed stand-in, see BarcodeScanning).
package com.google.mlkit.vision.barcode;

public class ZoomSuggestionOptions {
    final ZoomCallback zoomCallback;
    final float maxSupportedZoomRatio;
    /** The ratio last set through the callback. */
    float zoomRatio = 1f;

    ZoomSuggestionOptions(ZoomCallback zoomCallback, float maxSupportedZoomRatio) {
        this.zoomCallback = zoomCallback;
        this.maxSupportedZoomRatio = maxSupportedZoomRatio;
    }

    public interface ZoomCallback {
        /** Asks the camera to zoom to the ratio; true when it did. */
        boolean setZoom(float zoomRatio);
    }

    public static class Builder {
        private final ZoomCallback zoomCallback;
        private float maxSupportedZoomRatio = 1f;

        public Builder(ZoomCallback zoomCallback) {
            this.zoomCallback = zoomCallback;
        }

        public Builder setMaxSupportedZoomRatio(float maxSupportedZoomRatio) {
            this.maxSupportedZoomRatio = maxSupportedZoomRatio;
            return this;
        }

        public ZoomSuggestionOptions build() {
            return new ZoomSuggestionOptions(zoomCallback, maxSupportedZoomRatio);
        }
    }
}
