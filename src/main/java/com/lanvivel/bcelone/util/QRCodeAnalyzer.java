/*
 * Takes camera frames, looks for QR codes in them with ML Kit, and reports one scan result through
 * ScanCallback. analyze() drops frames while a frame is in work or a result exists, and lets at
 * most one frame through every 100 ms. The frame it keeps goes to a single-thread executor. When
 * OneID processing is on, a scaled bitmap copy is decoded at the same time on a second executor.
 * Found codes are mapped into view coordinates and filtered by a central zone. One selected code
 * finishes at once; otherwise per-frame results collect in pendingResults until five frames or
 * three seconds pass, and the frame with the most codes wins. The atomic flags are shared by the
 * camera thread, both executors, the ML Kit listeners and the main thread.
 */
package com.lanvivel.bcelone.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.OneIDCodeProcessor;

public class QRCodeAnalyzer implements ImageAnalysis.Analyzer {

    /**
     * A finished scan ends in onScanSuccess or onScanFailed. onSeveralCodes gets the preview
     * snapshot when the winning frame holds more than one code. onZoomChanged passes on ML Kit
     * zoom suggestions. onResultFound(true) comes just before a OneID success.
     */
    public interface ScanCallback {
        void onScanSuccess(String value);
        void onScanFailed();
        void onZoomChanged(float zoomRatio);
        void onBarcodeDetected(BarcodeItem item);

        void onSeveralCodes(Bitmap image);
        void onResultFound(boolean result);
    }

    public final ScanCallback callback;
    public QRCodeView view;
    /**
     * Holds one frame's filtered codes together with the preview snapshot and the mapping taken
     * when they were found; these are the entries kept in pendingResults.
     */
    public static class ScanResult {
        public List<BarcodeItem> barcodes;
        public Bitmap bitmap;
        public ScaleInfo scaleInfo;

        public ScanResult(List<BarcodeItem> b, Bitmap bm, ScaleInfo si) {
            barcodes = b;
            bitmap = bm;
            scaleInfo = si;
        }
    }
    /**
     * scaleX, scaleY, offsetX and offsetY map image pixels to view pixels for the overlay and for
     * filterBarcodes. scale, scaledWidth and scaledHeight give the fit-inside size that
     * computeScaleInfo also reports.
     */
    public static class ScaleInfo {
        public float scaleX, scaleY, offsetX, offsetY;
        public float scale; // scale factor
        public int scaledWidth, scaledHeight;
    }
    public Handler mainHandler;
    public ExecutorService analysisExecutor;
    public ExecutorService decodeExecutor;
    public Future<?> analysisFuture;
    public Future<?> bitmapFuture;
    /**
     * Looks for QR codes only; setZoom replaces this client with one that also makes zoom
     * suggestions.
     */
    public BarcodeScanner scanner  =
            BarcodeScanning.getClient(
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                 .build());
    public boolean processOneId = false;
    /**
     * Set while a frame is being analysed. analyze() drops every incoming frame until onAnalysisComplete
     * (or analyzeImage, for a frame without planes) clears it.
     */
    public AtomicBoolean analyzing = new AtomicBoolean(false);
    /**
     * Set when several codes are handed to onSeveralCodes; analyze() then drops frames just as it
     * does for finished, but nothing is released.
     */
    public AtomicBoolean resultDelivered = new AtomicBoolean(false);
    /**
     * Allows one OneID decode at a time. Only decodeOneId and finishWithResult clear it.
     */
    public AtomicBoolean decoding = new AtomicBoolean(false);
    public AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Set by the first frame that gets past the flag check and never reset, so the 3000 ms limit
     * counts from the start of the scan.
     */
    public long firstFrameTime = 0;

    /**
     * Starts at 0, so the first frame always passes the 100 ms throttle.
     */
    public AtomicLong lastFrameTime = new AtomicLong(0);

    /**
     * Only read and changed from the scanner's success listener; it grows by at most one entry per
     * frame that has usable codes.
     */
    public List<ScanResult> pendingResults;

    public PreviewView previewView;

    public void setProcessOneId(boolean v) {
        this.processOneId = v;
    }

    /**
     * Both executors have one thread each, so analyses run one after another, and OneID decodes do
     * the same.
     */
    public QRCodeAnalyzer(ScanCallback callback, QRCodeView qrCodeView, PreviewView previewView) {
        this.callback = callback;
        this.view = qrCodeView;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.analysisExecutor = Executors.newSingleThreadExecutor();
        this.decodeExecutor = Executors.newSingleThreadExecutor();
        pendingResults = new ArrayList<>();
        this.previewView = previewView;
    }

    /**
     * Swaps in a new client whose zoom suggestions go to onZoomSuggested, with range as the
     * highest zoom ratio. Frames already inside scanner.process keep the old client.
     */
    public void setZoom(float range) {
        this.scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .setZoomSuggestionOptions(new ZoomSuggestionOptions.Builder(this::onZoomSuggested).setMaxSupportedZoomRatio(range).build())
                .build());
    }

    /**
     * Paints each pixel of the size-by-size bit matrix black or white; at size 128 that is 16384
     * setPixel calls. It returns null if encoding throws, so callers may get a null thumbnail.
     */
    public static Bitmap createQrBitmap(String text, int size) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size);

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);

            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("QRCodeView", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Turns the frame into a bitmap that fits a 960x720 box when the rotation is 90, and a 720x960
     * box for any other rotation, keeping the aspect ratio. Example: a 1280x720 frame at rotation
     * 90 has ratio 1.778; 960/720 = 1.333 is not larger, so the height becomes round(960/1.778) =
     * 540, giving 960x540.
     */
    public static Bitmap scaleFrame(ImageProxy f, int bitmapRotation) {
        Bitmap b = f.toBitmap();
        int originalWidth = b.getWidth();
        int originalHeight = b.getHeight();

        // Target max width and height
        int maxWidth = (bitmapRotation == 90) ? 960 : 720;
        int maxHeight = (bitmapRotation == 90) ? 720 : 960;

        // Fit inside the target box keeping the aspect ratio
        float aspectRatio = (float) originalWidth / originalHeight;
        int newWidth = maxWidth;
        int newHeight = maxHeight;
        // The box is wider than the image, so the height sets the bound and the width shrinks to
        // match.
        if ((float) maxWidth / maxHeight > aspectRatio) {
            newWidth = Math.round(maxHeight * aspectRatio);
        } else {
            newHeight = Math.round(maxWidth / aspectRatio);
        }

        // Create scaled bitmap
        return Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
    }

    /**
     * Only passes the suggested ratio on to the callback; the false result tells ML Kit the zoom
     * was not applied here.
     */
    public boolean onZoomSuggested(float f) {
        callback.onZoomChanged(f);
        return false;
    }

    @Override
    public Size getDefaultTargetResolution() {
        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }

    /**
     * Every frame rejected here is closed here. The accepted one is handed on and closed later in
     * analyzeImage or onAnalysisComplete.
     */
    @Override
    public void analyze(ImageProxy image) {
        // Frames that come in after the scan has ended, while another frame is in work, or after
        // several codes were delivered are dropped at once.
        if (finished.get() || analyzing.get() || resultDelivered.get()) {
            image.close();
            return;
        }

        if (firstFrameTime == 0) firstFrameTime = System.currentTimeMillis();

        long now = System.currentTimeMillis();
        // Keeps analysis to about ten frames a second at most, whatever the camera rate.
        if (now - lastFrameTime.get() < 100) {
            image.close();
            return;
        }
        lastFrameTime.set(now);

        // Set before the submit, so frames that arrive while the task is queued are dropped in the
        // check above.
        analyzing.set(true);
        // Interrupts a task that has not finished yet before the new one is queued.
        if(analysisFuture != null && !analysisFuture.isDone()) {
            analysisFuture.cancel(true);
        }
        analysisFuture = analysisExecutor.submit(() -> runAnalysis(image));
    }

    public final void runAnalysis(ImageProxy analysisImage) {
        analyzeImage(analysisImage);
    }

    public final void runDecode(Bitmap bitmap) {
        decodeOneId(bitmap);
    }

    public final void postBarcodes(List<BarcodeItem> barcodeItems, ScaleInfo scaleInfo) {
        showBarcodes(barcodeItems, scaleInfo);
    }

    /**
     * Draws the stored codes with the scaleInfo passed in, not the one saved in sr.
     */
    public final void postResults(ScanResult sr, ScaleInfo scaleInfo) {
        showBarcodes(sr.barcodes, scaleInfo);
    }

    /**
     * Runs on analysisExecutor. The scan itself finishes in ML Kit listeners after this method
     * returns.
     */
    public final void analyzeImage(ImageProxy image) {
        // A frame with no planes cannot be scanned, so it is closed and the analyzer is freed for
        // the next frame.
        if(image.getPlanes().length == 0) {
            image.close();
            analyzing.set(false);
            return;
        }
        int rotation = image.getImageInfo().getRotationDegrees();
        // Starts a OneID decode only if none is running. The scaled bitmap is a copy, so it does
        // not depend on the ImageProxy that onAnalysisComplete closes.
        if(processOneId && !decoding.get()) {
            String.format("Image %s",rotation);
            decoding.set(true);
            Bitmap frame = scaleFrame(image, rotation);
            // The decode runs on its own executor, so QR detection does not wait for it.
            bitmapFuture = decodeExecutor.submit(() -> runDecode(frame));
        }

        // onAnalysisComplete is the only place that closes the frame and clears analyzing, so it must
        // run before another frame is accepted.
        scanner.process(InputImage.fromMediaImage(image.getImage(), rotation))
                .addOnSuccessListener(barcodes ->
                    onBarcodesDetected(image, barcodes)
                )
                .addOnFailureListener(e ->
                    onAnalysisError(e)
                )
                .addOnCompleteListener(task ->
                     onAnalysisComplete(image, task));

    }

    /**
     * Any scanner failure ends the whole scan: the failure is reported and release() stops further
     * frames.
     */
    public final void onAnalysisError(Exception e) {
        callback.onScanFailed();
        release();
    }
    /**
     * Runs after success or failure. The task is not read; only the frame and the analyzing flag
     * are dealt with.
     */
    public final void onAnalysisComplete(ImageProxy image, Task<List<Barcode>> task) {
        image.close();
        analyzing.set(false);
    }
    /**
     * Turns one frame's detections into a final result, a list of several codes, or a stored entry
     * for later. The success listener calls it, which the Tasks API runs on the main thread when
     * no executor is given.
     */
    public final void onBarcodesDetected(ImageProxy image, List<Barcode> barcodes) {
        // An empty list returns at once and does not check the pending deadline.
        if(barcodes.isEmpty()) return;
        int textCount = 0;
        for(Barcode b : barcodes) {
            // requireNonNull throws NullPointerException for a code that has no raw value.
            if(!Objects.requireNonNull(b.getRawValue()).isEmpty()) textCount++;
        }

        ScaleInfo scaleInfo = computeScaleInfo(image);

        // Codes were seen but none has text, so nothing new is stored; only the deadline on
        // earlier results is checked.
        if(textCount < 1) {
            long now = System.currentTimeMillis();
            // Decides when enough has been gathered: five stored frames, or at least one stored
            // frame and more than 3000 ms since the first frame. Example: two entries at 3200 ms
            // meet it.
            if (pendingResults.size() >= 5 || (!pendingResults.isEmpty() && now - firstFrameTime > 3000)) {
                // Sorts by code count, largest first, so index 0 is the frame with the most codes;
                // the sort is stable, so ties keep the earliest frame.
                Collections.sort(pendingResults, (o1, o2) -> Integer.compare(o2.barcodes.size(), o1.barcodes.size()));
                ScanResult one = pendingResults.get(0);
                if(one.barcodes.size() == 1) {
                    // getAndSet lets only one path finish, for instance when a OneID decode
                    // finished first.
                    if (finished.getAndSet(true)) return;
                    finishWithResult(one.barcodes.get(0).result.getRawValue());
                } else {
                    // resultDelivered stops new frames but does not set finished, so release() is
                    // not called on this path.
                    resultDelivered.set(true);
                    callback.onSeveralCodes(one.bitmap);
                }
                // Gives each code of the winning frame a 128-pixel QR thumbnail drawn from its
                // text.
                for(BarcodeItem b : one.barcodes) {
                    b.image = createQrBitmap( b.result.getRawValue(), 128);
                }
                // The view is updated on the main thread with this frame's mapping.
                mainHandler.post(() -> postResults(one, scaleInfo));
            }
            return;
        }

        Bitmap previewViewBmp = previewView.getBitmap();
        // filterBarcodes returns null when no code is kept, and then nothing is stored.
        List<BarcodeItem> barcodeItems = filterBarcodes(view, barcodes, scaleInfo);
        if(barcodeItems != null) {
            BarcodeItem single = null;
            int count = 0;
            for(BarcodeItem b : barcodeItems) {
                if(b.selected) {
                    single = b;
                    count++;
                }
            }
            // Exactly one selected code ends the scan at once. Two or more selected codes, or
            // none, go into pendingResults instead.
            if(count == 1 && single != null) {
                if (finished.getAndSet(true)) return;

                finishWithResult(single.result.getRawValue());
                single.image = createQrBitmap( single.result.getRawValue(), 128);
                mainHandler.post(() -> postBarcodes(barcodeItems, scaleInfo));

                return;
            }

            // Kept so the deadline check can compare it with other frames.
            pendingResults.add(new ScanResult(barcodeItems, previewViewBmp, scaleInfo));
        }
        long now = System.currentTimeMillis();
        // The same deadline check as above, now with this frame counted.
        if(pendingResults.size() >= 5 || (!pendingResults.isEmpty() && now - firstFrameTime > 3000)) {
            Collections.sort(pendingResults, (o1, o2) -> Integer.compare(o2.barcodes.size(), o1.barcodes.size()));
            ScanResult one = pendingResults.get(0);
            if(one.barcodes.size() == 1) {
                if (finished.getAndSet(true)) return;
                finishWithResult(one.barcodes.get(0).result.getRawValue());
            } else {
                resultDelivered.set(true);
                callback.onSeveralCodes(one.bitmap);
            }

            for(BarcodeItem b : one.barcodes) {
                b.image = createQrBitmap( b.result.getRawValue(), 128);
            }

            mainHandler.post(() -> postResults(one, scaleInfo));
        }
    }

    /**
     * Callers usually set finished already through getAndSet; this sets it again and clears
     * decoding and analyzing before the success is reported and the executors are shut down.
     */
    public void finishWithResult(String result) {
        finished.set(true);
        decoding.set(false);
        analyzing.set(false);
        callback.onScanSuccess(result);
        release();
    }

    /**
     * Example: a 1080x1920 view and a 640x480 frame at rotation 90 become 480x640 after the swap.
     * The image ratio 0.75 is above the view ratio 0.5625, so scaleX = scaleY = 1920/640 = 3 and
     * offsetX = (1080 - 1440)/2 = -180, which fills the view and crops the sides. scale =
     * min(2.25, 3) = 2.25, giving 1080x1440.
     */
    public final ScaleInfo computeScaleInfo(ImageProxy image) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int rotation = image.getImageInfo().getRotationDegrees();

        // At 90 or 270 degrees the upright image has the width and height swapped.
        if(rotation == 90 || rotation == 270) {
            imageWidth = image.getHeight();
            imageHeight = image.getWidth();
        }
        float viewRatio = viewWidth / (float) viewHeight;
        float imageRatio = imageWidth / (float) imageHeight;

        ScaleInfo scaleInfo = new ScaleInfo();

        // The wider side fixes the scale, so the image fills the view and the other axis is
        // centred with an offset that may be negative.
        if(imageRatio > viewRatio) {
            scaleInfo.scaleY =  viewHeight / (float) imageHeight;
            scaleInfo.scaleX = scaleInfo.scaleY;
            float scaledImgWidth = scaleInfo.scaleX * imageWidth;
            scaleInfo.offsetX = (viewWidth - scaledImgWidth) / 2f;
        } else {
            scaleInfo.scaleX = viewWidth / (float) imageWidth;
            scaleInfo.scaleY = scaleInfo.scaleX;
            float scaledImgHeight = scaleInfo.scaleY * imageHeight;
            scaleInfo.offsetY = (viewHeight - scaledImgHeight) / 2f;
        }

        // Unlike scaleX and scaleY above, scale is the factor that fits the whole image inside the
        // view.
        float scaleX = viewWidth / (float) imageWidth;
        float scaleY = viewHeight / (float) imageHeight;
        scaleInfo.scale = Math.min(scaleX, scaleY);

        scaleInfo.scaledWidth = (int) (imageWidth * scaleInfo.scale);
        scaleInfo.scaledHeight = (int) (imageHeight * scaleInfo.scale);
        return scaleInfo;
    }

    /**
     * Sets the flags first so analyze() stops accepting frames. Each step is caught separately so one
     * failure does not skip the rest.
     */
    public void release() {
        if (finished != null) finished.set(true);
        if (analyzing != null) analyzing.set(false);
        try {
            if (analysisExecutor != null) analysisExecutor.shutdown();
        } catch(Exception e) {
            Log.e("QRCodeAnalyzer", e.getMessage(), e);
        }
        try {
            if (decodeExecutor != null) decodeExecutor.shutdown();
        } catch(Exception e) {
            Log.e("QRCodeAnalyzer", e.getMessage(), e);
        }
        try {
            // shutdown() still lets queued or running tasks finish; cancel(true) interrupts the
            // tracked ones.
            if (analysisFuture != null) analysisFuture.cancel(true);
        } catch(Exception e) {
            Log.e("QRCodeAnalyzer", e.getMessage(), e);
        }
        try {
            if (bitmapFuture != null) bitmapFuture.cancel(true);
        } catch(Exception e) {
            Log.e("QRCodeAnalyzer", e.getMessage(), e);
        }
    }

    public final void showBarcodes(List<BarcodeItem> barcodeItems, ScaleInfo scaleInfo) {
        view.setScaleInfo(scaleInfo);
        view.setBarcodes(barcodeItems);
    }

    /**
     * Runs on decodeExecutor. A null result means no OneID code was found. getAndSet makes sure
     * the scan only finishes if no other path finished it first. The result is prefixed with
     * "ONEID-".
     */
    public final void decodeOneId(Bitmap frame) {
        try {
            String oneIdCode = OneIDCodeProcessor.decodeBitmap(frame);
            if (oneIdCode != null && !finished.getAndSet(true)) {
                callback.onResultFound(true);
                finishWithResult("ONEID-" + oneIdCode);
                finished.set(true);
            }
            if (!frame.isRecycled()) {
                frame.recycle();
            }
            // Clearing this lets the next analysed frame start a new decode.
            decoding.set(false);
        } catch (Exception e) {
            Log.e("QRCodeAnalyzer", "Error processing OneID code", e);
            decoding.set(false);
        }
    }

    /**
     * Keeps a code if it is a pay code, if it is the only code, or, when there are several, if its
     * padded box lies inside the zone. Example for a 1080x1920 view: left 108, right 972, top 480,
     * bottom 1440, which is the middle 80% of the width and the middle half of the height. Returns
     * null instead of an empty list.
     */
    public List<BarcodeItem> filterBarcodes(QRCodeView view, List<Barcode> barcodes, ScaleInfo scaleInfo) {
        // Filter out barcodes outside safe zone and transform coordinates in one pass

        List<BarcodeItem>filtered = new ArrayList<>();

        int viewWidth = view.getWidth(), viewHeight = view.getHeight();
        int left = view.getWidth() / 10;
        int right = viewWidth - left;
        int top = viewHeight / 4;
        int bottom = viewHeight - top;

        for (int i  = 0 ; i < barcodes.size(); ++i)
        {
            Barcode result = barcodes.get(i);
            Rect box = result.getBoundingBox();

            // Codes without a box or with empty text are skipped; a null raw value throws here.
            if (box != null && !Objects.requireNonNull(result.getRawValue()).isEmpty()) {
                BarcodeItem item = new BarcodeItem(result,null, callback);
                // Maps the box into view pixels and pads each side by 20, so a code close to the
                // zone edge counts as outside.
                Rect scaledBox = new Rect(
                        (int)(box.left   * scaleInfo.scaleX + scaleInfo.offsetX)-20,
                        (int)(box.top    * scaleInfo.scaleY + scaleInfo.offsetY)-20,
                        (int)(box.right  * scaleInfo.scaleX + scaleInfo.offsetX)+20,
                        (int)(box.bottom * scaleInfo.scaleY + scaleInfo.offsetY)+20
                );
                if(QRCodeView.isPayCode(item)) {
                    item.selected = true;
                }
                // Only tested when there are several codes; a single code is kept in any case by
                // the branch below.
                boolean inSafeZone = barcodes.size() > 1
                        && scaledBox.left >= left
                        && scaledBox.top >= top
                        && scaledBox.right <= right
                        && scaledBox.bottom <= bottom
                        ;
                // Add to filtered list if in safe zone or selected
                if(inSafeZone || item.selected)
                    filtered.add(item);
                else if(barcodes.size() == 1) {
                    filtered.add(item);
                }
            }
        }
        return filtered.isEmpty() ? null : filtered;
    }

}
