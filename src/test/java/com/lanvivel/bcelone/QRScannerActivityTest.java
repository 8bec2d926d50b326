/*
 * Drives the QR scanner screen through Robolectric, with the camera replaced by Mockito mocks.
 * setUp makes ProcessCameraProvider.getInstance return a provider whose bound camera hands out the
 * recorded control, and tearDown must close that static mock before the next test opens another.
 * Tests build pictures in memory: qr paints ZXing-encoded codes, and oneId draws dotted ring codes
 * from oneIdBlocks. The pictures go in either as camera frames through scan, which calls the
 * analyzer directly and waits on its futures, or as gallery picks through pick. Results are read
 * from the activity's result intent, and the first test carries one back to the main screen's
 * page.
 */
package com.lanvivel.bcelone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.floatThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvivel.bcelone.util.BarcodeItem;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import unnamed.AppSettings;
import unnamed.OneIDCodeProcessor;
import unnamed.WebBridge;

/**
 * The scanner as the app starts it. The camera is a device: a stand-in camera provider (its
 * control records torch and zoom) is bound, and frames go where CameraX hands them, to the analyzer.
 * Graphics are Robolectric's legacy ones: pictures are put together pixel by pixel, and the
 * scanner's turned and shrunk copies of a picked image get their pixels from {@link LegacyGraphics}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {QRScannerActivityTest.DeviceMediaStore.class, LegacyGraphics.MatrixBitmap.class})
public class QRScannerActivityTest {
    // Pay code text used by several tests; the page test expects it back verbatim inside the
    // barcodeReceived script.
    static final String PAY = "00020101021126100006ONEPAY5303418";
    // Set in setUp to fresh settings and, in the page test, replaced by the signed bundle's
    // settings; tests read stored switches back through it.
    private AppSettings settings;
    // One mock per test instance, returned as the bound camera's control, so verify can see the
    // torch and zoom calls the screen makes.
    private final CameraControl control = mock(CameraControl.class);
    private final ProcessCameraProvider provider = mock(ProcessCameraProvider.class);
    // Static mock of ProcessCameraProvider.getInstance, registered on this thread; Mockito refuses
    // a second registration while one is open, so it has to be closed after every test.
    private MockedStatic<ProcessCameraProvider> providers;

    /** The device's MediaStore decodes the picked file (Robolectric's gives a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        /**
         * Opens the picked uri through the resolver and lets BitmapFactory decode it; the stream
         * is closed even when decoding throws, and an undecodable file comes back as null.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // Camera permission is granted before any screen opens, and the chain camera to info to zoom
    // state and to control is wired before the provider is published through the static mock.
    @Before
    public void setUp() throws Exception {
        settings = TestApp.freshSettings();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        androidx.camera.core.Camera camera = mock(androidx.camera.core.Camera.class);
        CameraInfo info = mock(CameraInfo.class);
        ZoomState zoom = mock(ZoomState.class);
        // The upper bound that the zoom test checks setZoomRatio against.
        when(zoom.getMaxZoomRatio()).thenReturn(8f);
        when(info.getZoomState()).thenReturn(new MutableLiveData<>(zoom));
        when(camera.getCameraInfo()).thenReturn(info);
        when(camera.getCameraControl()).thenReturn(control);
        when(provider.hasCamera(any())).thenReturn(true);
        // any(UseCase[].class) matches the varargs of use cases, whatever set of them the screen
        // binds.
        when(provider.bindToLifecycle(any(), any(), any(UseCase[].class))).thenReturn(camera);
        providers = mockStatic(ProcessCameraProvider.class);
        // An already completed future, so the screen gets the provider without waiting on any
        // executor.
        providers.when(() -> ProcessCameraProvider.getInstance(any())).thenReturn(Futures.immediateFuture(provider));
    }

    @After
    public void tearDown() {
        providers.close();
    }

    static QRScannerActivity open(Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so the camera is
        // bound and views are laid out before a test touches them.
        return Robolectric.buildActivity(QRScannerActivity.class, intent).setup().get();
    }

    static QRScannerActivity open(String trace) {
        // The trace extra is expected back unchanged in every result intent, on success and on
        // cancel alike.
        return open(new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("trace", trace));
    }

    static Bitmap white(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return b;
    }

    /**
     * Puts a QR code of text, its quiet zone included, size px wide at (x, y), filling the pixels a
     * drawn rectangle covers; scrambled: its data unreadable.
     */
    static Bitmap qr(Bitmap into, String text, int x, int y, int size, boolean scrambled) throws Exception {
        // Width and height 0 ask ZXing for the smallest matrix, which includes its default quiet
        // zone of four modules per side; q is the symbol's own width, e.g. 21 modules for a
        // 29-module matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int n = m.getWidth(), q = n - 8;
        // A fixed seed gives the same scrambled data on every run, so a scrambled code is always
        // equally unreadable.
        Random random = new Random(7);
        int w = into.getWidth(), h = into.getHeight();
        int[] px = new int[w * h];
        into.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // i runs across columns and j down rows, as BitMatrix.get(x, y) expects; cx and cy
                // count modules from the symbol's top-left corner, so quiet-zone modules get
                // negative values or values of at least q.
                int cx = i - 4, cy = j - 4;
                // The three 9 x 9 corner blocks hold the finder patterns, their separators and the
                // format bits beside them; keeping them lets a scrambled code still be found
                // though not read.
                boolean finders = cx < 9 && cy < 9 || cx >= q - 8 && cy < 9 || cx < 9 && cy >= q - 8;
                boolean data = cx >= 0 && cy >= 0 && cx < q && cy < q && !finders;
                // Scrambling replaces only data modules with random ones; the quiet zone and the
                // finder blocks keep the encoder's value.
                boolean dark = scrambled && data ? random.nextBoolean() : m.get(i, j);
                // Edges are rounded from the exact fraction, so neighbouring modules meet without
                // gaps or overlaps even when size is not a multiple of n; e.g. size 200 and n 29
                // put module 1 from x + 7 to x + 14.
                int left = Math.round(x + i * size / (float) n), right = Math.round(x + (i + 1) * size / (float) n);
                // Only dark modules are painted, and light ones keep the picture underneath; rows
                // and columns are not clipped, so the whole code must fit inside the picture.
                for (int r = Math.round(y + j * size / (float) n); dark && r < Math.round(y + (j + 1) * size / (float) n); r++) {
                    Arrays.fill(px, r * w + left, r * w + right, Color.BLACK);
                }
            }
        }
        // Writes the painted array back in one call; the bitmap must be mutable, as white() makes
        // it.
        into.setPixels(px, 0, w, 0, 0, w, h);
        return into;
    }

    /** A camera frame: the sensor image turned by rotation from upright, with its Y plane. */
    static ImageProxy frame(Bitmap sensor, int rotation) {
        int w = sensor.getWidth(), h = sensor.getHeight();
        int[] px = new int[w * h];
        sensor.getPixels(px, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        // The pictures are black and white, so the red channel equals the luma that goes into the
        // Y plane.
        for (int i = 0; i < px.length; i++) {
            y[i] = (byte) Color.red(px[i]);
        }
        Image image = mock(Image.class);
        when(image.getFormat()).thenReturn(ImageFormat.YUV_420_888);
        when(image.getWidth()).thenReturn(w);
        when(image.getHeight()).thenReturn(h);
        // A single plane whose row stride equals the width and whose pixel stride is 1, so Y byte
        // i is pixel i; each getBuffer call wraps afresh, starting at position 0.
        when(image.getPlanes()).thenReturn(new Image.Plane[]{new Image.Plane() {
            public int getRowStride() { return w; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(y); }
        }});
        ImageInfo info = mock(ImageInfo.class);
        // The upright picture is the sensor image turned by this many degrees, e.g. 90 makes a 640
        // x 480 sensor picture read as 480 x 640.
        when(info.getRotationDegrees()).thenReturn(rotation);
        ImageProxy proxy = mock(ImageProxy.class);
        when(proxy.getImageInfo()).thenReturn(info);
        // One plane proxy is enough to count as a frame with planes; the no-planes test overrides
        // this with an empty array.
        when(proxy.getPlanes()).thenReturn(new ImageProxy.PlaneProxy[]{mock(ImageProxy.PlaneProxy.class)});
        when(proxy.getImage()).thenReturn(image);
        when(proxy.getWidth()).thenReturn(w);
        when(proxy.getHeight()).thenReturn(h);
        // Hands back the same bitmap on every call, not a copy.
        when(proxy.toBitmap()).thenReturn(sensor);
        return proxy;
    }

    /** Hands the frame to the analyzer, about ten a second, until the screen closes or shows codes. */
    static void scan(QRScannerActivity a, ImageProxy frame, int frames) throws Exception {
        // Stops early once the screen finishes or the analyzer marks a result delivered, so no
        // frame is fed after a result.
        for (int i = 0; i < frames && !a.isFinishing() && !a.scanAnalyzer.resultDelivered.get(); i++) {
            a.scanAnalyzer.analyze(frame);
            // analyze hands the work off; waiting on analysisFuture makes the frame's decoding
            // finish before the main looper is drained of what it posted.
            a.scanAnalyzer.analysisFuture.get();
            shadowOf(Looper.getMainLooper()).idle();
            // A real wall-clock pause; Robolectric's main looper clock does not move with it, so
            // screen timers such as the 450 s timeout are not advanced.
            Thread.sleep(110);
        }
    }

    /** Picks the image in the gallery the FAB opens and waits for its decoding. */
    static void pick(QRScannerActivity a, Bitmap image) throws Exception {
        // Written into the screen's cache dir, so a file uri can be returned as the gallery
        // result.
        File file = new File(a.getCacheDir(), "picked.png");
        Files.write(file.toPath(), png(image));
        a.findViewById(R.id.fabPickImage).performClick();
        // The FAB must have asked for a result; its intent is reused as the request key when the
        // result is delivered.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Queues an empty task after the decode and waits on it; this covers the decode only if
        // the executor runs tasks one at a time in submission order.
        a.executor.submit(() -> { }).get();
        // Then runs what the decode posted to the main thread, such as setting the result and
        // showing a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] png(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored and the file decodes to exactly these
        // pixels.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String barcode(Activity a) {
        // Throws if the screen has set no result intent yet; tests call it only after a result or
        // a cancel.
        return shadowOf(a).getResultIntent().getStringExtra("barcode");
    }

    @Test
    public void aPageScansACodeAndBackReturnsNoneWithTheTrace() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            // settings now points at the bundle's settings, which this test changes below.
            settings = TestApp.signedBundle(server, "CARD.html", "<html></html>");
            settings.loginToken = "{}";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = main.findViewById(R.id.webView);
            WebBridge bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("B1Handler");
            // Pass one, with an empty version, reads a code from the camera; pass two, with
            // version true, backs out. Both expect the same final script, so the back press must
            // leave the page's last evaluated script unchanged.
            for (String version : new String[]{"", "true"}) {
                settings.putSecureValue(main, "qrScannerversion", version);
                bridge.readBarcode("tr-" + version, "", "10");
                Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
                assertEquals(QRScannerActivity.class.getName(), started.getComponent().getClassName());
                QRScannerActivity scanner = open(started);
                // Makes getCallingActivity on the scanner name the main screen, as a real start
                // for result would.
                shadowOf(scanner).setCallingActivity(main.getComponentName());
                if (version.isEmpty()) {
                    // A 200 px pay code in the middle of an upright 480 x 640 frame; one frame is
                    // enough to end the scan.
                    scan(scanner, frame(qr(white(480, 640), PAY, 140, 220, 200, false), 0), 1);
                } else {
                    scanner.onBackPressed();
                    assertEquals("", barcode(scanner));
                }
                assertEquals("tr-" + version, shadowOf(scanner).getResultIntent().getStringExtra("trace"));
                // The scanner's result code and intent are handed to the main screen as if the
                // system returned them for the started request.
                shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                // The page gets the trace as the first argument; only pass one, whose trace is
                // tr-, produces this script.
                assertEquals("barcodeReceived(\"tr-\",\"" + PAY + "\")", shadowOf(webView).getLastEvaluatedJavascript());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void cameraFramesWithOneCodeReturnIt() throws Exception {
        QRScannerActivity a = open("t");
        // A landscape 640 x 480 sensor picture; with 90° rotation the code is read in a portrait
        // frame.
        Bitmap sensor = qr(white(640, 480), "hello", 60, 100, 200, false);
        ImageProxy noPlanes = frame(sensor, 90);
        when(noPlanes.getPlanes()).thenReturn(new ImageProxy.PlaneProxy[0]);
        scan(a, noPlanes, 1); // a frame without planes is dropped, the next ones are read
        scan(a, frame(sensor, 90), 8);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("hello", barcode(a));
        assertEquals("t", shadowOf(a).getResultIntent().getStringExtra("trace"));
    }

    @Test
    public void severalCodesFreezeTheFrameAndATapReturnsOne() throws Exception {
        QRScannerActivity a = open("t");
        // Three 140 px codes: two side by side at y 250 and one at the top-right corner, which the
        // screen is expected to leave out, so only two are shown.
        Bitmap upright = qr(qr(qr(white(480, 640), "left", 90, 250, 140, false), "right", 250, 250, 140, false),
                "outside the frame", 330, 20, 140, false);
        scan(a, frame(upright, 0), 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.frozenImageView.getVisibility());
        assertEquals(View.VISIBLE, a.txtTapOnQR.getVisibility());
        List<BarcodeItem> shown = a.qrCodeView.barcodes;
        assertEquals(2, shown.size());
        View screen = a.getWindow().getDecorView();
        // One drawing pass of the whole window into a throwaway bitmap before the tap, so the
        // overlay has drawn its codes when the touch arrives.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Whichever item lies further left is the code whose text is left, wherever it sits in the
        // list.
        BarcodeItem first = shown.get(0).bounds.left < shown.get(1).bounds.left ? shown.get(0) : shown.get(1);
        int[] at = new int[2];
        a.qrCodeView.getLocationInWindow(at);
        // Window coordinates: the overlay's offset in the window plus 5 px inside the chosen
        // code's left edge, at its vertical centre.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] + first.bounds.left + 5, at[1] + first.bounds.centerY(), 0));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("left", barcode(a));
    }

    @Test
    public void aTapOnAShownPayCodeOutsideItsLogoReturnsIt() throws Exception {
        QRScannerActivity a = open("t");
        // Two 200 px pay codes with different texts, stacked at y 40 and y 400 of an upright
        // frame, so the screen has several codes to show.
        scan(a, frame(qr(qr(white(480, 640), PAY, 140, 40, 200, false),
                "00020101021227070103PAY5303418", 140, 400, 200, false), 0), 8);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = a.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        BarcodeItem last = a.qrCodeView.barcodes.get(1); // drawn on top, so tested first
        // toScreenRect maps the detected box from frame pixels into the overlay's coordinates.
        RectF code = a.qrCodeView.toScreenRect(last.result.getBoundingBox());
        int[] at = new int[2];
        a.qrCodeView.getLocationInWindow(at);
        // One pixel inside the code's left edge, at mid height, stays clear of the centre, which
        // the test's name gives to the logo.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] + code.left + 1, at[1] + code.centerY(), 0));
        assertTrue(a.isFinishing());
        // The tapped code's own raw text comes back, not the other code's.
        assertEquals(last.result.getRawValue(), barcode(a));
    }

    @Test
    public void aOneIdCodeReadFirstIsNotReplacedByAPayCodeInTheSameFrame() throws Exception {
        QRScannerActivity a = open("t");
        // A 700 x 1000 picture with a 200 px pay code at (250, 760); the 700 px square OneID
        // picture is copied over rows 0 to 699, leaving the pay code whole.
        Bitmap both = qr(white(700, 1000), PAY, 250, 760, 200, false);
        int[] px = new int[700 * 700];
        oneId("123456789012").getPixels(px, 0, 700, 0, 0, 700, 700);
        both.setPixels(px, 0, 700, 0, 0, 700, 700);
        // A single analyze call, not the scan loop, so the test can wait on both executors itself.
        a.scanAnalyzer.analyze(frame(both, 0));
        assertTrue(a.scanAnalyzer.decodeExecutor.awaitTermination(20, TimeUnit.SECONDS)); // OneID read: the scan ends
        assertTrue(a.scanAnalyzer.analysisExecutor.awaitTermination(20, TimeUnit.SECONDS)); // the frame's pay code read too
        shadowOf(Looper.getMainLooper()).idle(); // then the camera's pay code reading arrives
        // The OneID reading, prefixed ONEID-, stays the result even though the pay code reading
        // arrives after it.
        assertEquals("ONEID-123456789012", barcode(a));
    }

    @Test
    public void aCodeSeenButNotReadAsksTheCameraToZoom() throws Exception {
        QRScannerActivity a = open("t");
        // An 80 px scrambled code: the finder blocks are intact so the code can be found, and the
        // data is random so it cannot be read.
        scan(a, frame(qr(white(480, 640), "far away", 200, 280, 80, true), 0), 1);
        // Any ratio above 1, up to the maximum of 8 set in setUp, passes.
        verify(control).setZoomRatio(floatThat(r -> r > 1f && r <= 8f));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aPickedPictureReturnsItsCode() throws Exception {
        QRScannerActivity a = open("t");
        Bitmap code = qr(white(300, 300), "picked", 0, 0, 300, false);
        Matrix turn = new Matrix();
        // The code is turned 90°, so it is only found if the screen reads pictures in other
        // orientations.
        turn.postRotate(90);
        pick(a, Bitmap.createBitmap(code, 0, 0, 300, 300, turn, true));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("picked", barcode(a));
    }

    @Test
    public void pickedHalftoneBlankAndOneIdPictures() throws Exception {
        QRScannerActivity a = open("t");
        Bitmap halftone = qr(white(232, 232), "halftone", 0, 0, 232, false);
        // Whitens every other pixel in a checkerboard starting at x = y % 2, so each dark module
        // keeps only half of its pixels.
        for (int y = 0; y < 232; y++) {
            for (int x = y % 2; x < 232; x += 2) {
                halftone.setPixel(x, y, Color.WHITE);
            }
        }
        // Confirms the code is unreadable at 0, 90, 180 and 270 degrees at full size, before the
        // pick shows the screen still reads it.
        for (int turn = 0; turn < 360; turn += 90) { // only the last pass, on a shrunk copy, can read it
            Bitmap turned = turn == 0 ? halftone : a.imageDecoder.rotateBitmap(halftone, turn);
            assertTrue(a.imageDecoder.scanner.process(InputImage.fromBitmap(turned, 0)).getResult().isEmpty());
        }
        pick(a, halftone);
        assertEquals("halftone", barcode(a));

        a = open("t");
        // A blank picture: the screen cancels with an empty barcode, keeps the trace and shows the
        // no-code toast.
        pick(a, white(300, 300));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("", barcode(a));
        assertEquals("t", shadowOf(a).getResultIntent().getStringExtra("trace"));
        assertEquals(a.getString(R.string.No_QR_Code_found), ShadowToast.getTextOfLatestToast());

        a = open("t");
        // The OneID picture from oneId is read from the gallery as well, with the ONEID- prefix.
        pick(a, oneId("123456789012"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ONEID-123456789012", barcode(a));
    }

    @Test
    public void theTorchButtonTogglesTheTorch() {
        QRScannerActivity a = open("t");
        // Each click flips the torch, first on and then off; the control mock records both calls.
        a.torchButton.performClick();
        verify(control).enableTorch(true);
        a.torchButton.performClick();
        verify(control).enableTorch(false);
    }

    @Test
    public void theOneIdSwitchIsKeptForTheNextStart() {
        QRScannerActivity a = open("t");
        // Starts on; a click stores false under processOneIDNEW and turns the analyzer's OneID
        // reading off, and a new screen then starts with the switch off.
        assertTrue(a.scanOneIdSwitch.isChecked());
        a.scanOneIdSwitch.performClick();
        assertFalse(a.scanAnalyzer.processOneId);
        assertEquals("false", settings.getSecureValue(a, "processOneIDNEW"));
        assertFalse(open("t").scanOneIdSwitch.isChecked());
    }

    @Test
    public void theVersionSwitchFlipsTheStoredSettingAndCloses() {
        QRScannerActivity a = open("t");
        // The setting starts unset and flips to true with the old-scanner toast; a new screen
        // flips it to false with the new-scanner toast, and each click closes its screen.
        a.switchButton.performClick();
        assertEquals("true", settings.getSecureValue(a, "qrScannerversion"));
        assertEquals(a.getString(R.string.use_old_qr), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        open("t").switchButton.performClick();
        assertEquals("false", settings.getSecureValue(a, "qrScannerversion"));
        assertEquals(a.getString(R.string.use_new_qr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenCancelsAfterSevenAndAHalfMinutes() {
        QRScannerActivity a = open("t");
        // 449 s of main-looper time leave the screen open and one more second closes it, so the
        // cancel timer fires at 449,000 + 1,000 = 450,000 ms, seven and a half minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(449_000));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void theLogoIsLoadedAtItsShareOfTheScreenHeight() throws Exception {
        byte[] logo = png(white(40, 20));
        // A local HTTP server on a free port, because port 0 is asked for, serving the 40 x 20 PNG
        // at /logo.png.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, logo.length);
            exchange.getResponseBody().write(logo);
            exchange.close();
        });
        http.start();
        try {
            QRScannerActivity a = open(new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class)
                    .putExtra("logoUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/logo.png")
                    .putExtra("logoHeightPercent", 7.5f));
            ImageView view = a.findViewById(R.id.logoImageView);
            // The int cast comes before dividing by 100, e.g. a 470 px tall screen gives (int)
            // 3525.0 / 100 = 35.
            int height = (int) (a.getResources().getDisplayMetrics().heightPixels * 7.5f) / 100;
            assertEquals(height, view.getLayoutParams().height);
            // Glide loads off the main thread; this polls for up to 10 s of wall-clock time,
            // draining the main looper so the loaded drawable can be set.
            for (long end = System.currentTimeMillis() + 10_000; view.getDrawable() == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(view.getDrawable());
            assertEquals(View.VISIBLE, view.getVisibility());
        } finally {
            // Releases Glide's singleton so later tests build their own; then the server stops
            // with no delay.
            Glide.tearDown();
            http.stop(0);
        }
    }

    /** The ten-bit blocks [ring][quarter] of a OneID code, built by OneIDCodeProcessor's rules. */
    public static String[][] oneIdBlocks(String code) {
        // emitted[g] lists the quarters that take group g's three character values; the one
        // missing, 3 - g, takes their parity, e.g. group 1 fills quarters 0, 1 and 3, and its
        // parity goes to quarter 2.
        int[][] emitted = {{0, 1, 2}, {0, 1, 3}, {0, 2, 3}, {1, 2, 3}};
        String[][] blocks = new String[4][4];
        for (int g = 0; g < 4; g++) {
            int parity = 0;
            for (int j = 0; j < 3; j++) {
                // Character 3g + j is masked by its position, so code must have at least 12
                // characters.
                int value = OneIDCodeProcessor.xorMask(code.charAt(3 * g + j), 3 * g + j);
                parity ^= value;
                blocks[g][emitted[g][j]] = byteBits(value);
            }
            // The parity is the XOR of the group's three masked values.
            blocks[g][3 - g] = byteBits(parity);
        }
        // Pairs ring 0 with 1 and ring 2 with 3, quarter by quarter: the checksum of the two 8-bit
        // blocks is split, its first two characters going to the even ring and the rest to the odd
        // one, which makes both ten bits long when the checksum has four characters.
        for (int b = 0; b < 4; b++) {
            for (int g = 0; g < 4; g += 2) {
                String sum = OneIDCodeProcessor.checksum(blocks[g][b], blocks[g + 1][b]);
                blocks[g][b] += sum.substring(0, 2);
                blocks[g + 1][b] += sum.substring(2);
            }
        }
        return blocks;
    }

    static String byteBits(int value) {
        // Left-pads the binary form with zeros to eight places, e.g. 5 gives 00000101; values
        // above 255 come out longer.
        return String.format("%8s", Integer.toBinaryString(value)).replace(' ', '0');
    }

    /** An upright OneID code image: dots on the decoder's cells, bullseyes on its four markers. */
    public static Bitmap oneId(String code) {
        String[][] blocks = oneIdBlocks(code);
        // cells[ring][index] holds 44 cells per ring, 11 per quarter, where 1 means a dot.
        int[][] cells = new int[4][44];
        // Ring 0 has a dot on the lead cell of its first two quarters only, and ring 3 on the lead
        // cell of all four; lead cells carry no data.
        cells[0][0] = cells[0][11] = 1;
        for (int q = 0; q < 4; q++) {
            int s = 11 * q;
            cells[3][s] = 1;
            // Rings 0 and 3 put the ten bits on cells s + 1 to s + 10. Rings 1 and 2 skip the
            // middle cell: s + k + k / 5 maps k 0 to 4 onto s to s + 4 and k 5 to 9 onto s + 6 to
            // s + 10, so cell s + 5 stays empty.
            for (int k = 0; k < 10; k++) {
                cells[0][s + 1 + k] = blocks[0][q].charAt(k) - '0';
                cells[3][s + 1 + k] = blocks[3][q].charAt(k) - '0';
                cells[1][s + k + k / 5] = blocks[1][q].charAt(k) - '0';
                cells[2][s + k + k / 5] = blocks[2][q].charAt(k) - '0';
            }
        }
        int[] px = new int[700 * 700];
        Arrays.fill(px, Color.WHITE);
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < 44; i++) {
                // Each set cell becomes a black 7 px dot centred where OneIDCodeProcessor.rings
                // places that cell.
                OneIDCodeProcessor.Cell cell = OneIDCodeProcessor.rings.get(r).get(i);
                if (cells[r][i] == 1) {
                    disc(px, cell.x, cell.y, 7, Color.BLACK);
                }
            }
        }
        // Four bullseye markers, drawn outer to inner so each disc paints over the one before:
        // black radius 11, white radius 7, black radius 3.5.
        for (int[] m : new int[][]{{200, 200}, {500, 200}, {500, 500}, {200, 500}}) {
            disc(px, m[0], m[1], 11, Color.BLACK);
            disc(px, m[0], m[1], 7, Color.WHITE);
            disc(px, m[0], m[1], 3.5f, Color.BLACK);
        }
        return Bitmap.createBitmap(px, 700, 700, Bitmap.Config.ARGB_8888);
    }

    /** Colours the pixels of a 700 px wide image whose centres lie in the circle. */
    static void disc(int[] px, float x, float y, float radius, int color) {
        // Scans the circle's bounding square and colours the pixels whose centres (c + 0.5, r +
        // 0.5) lie within the radius; the row width is fixed at 700 and nothing is clipped, so the
        // circle must lie inside the picture.
        for (int r = (int) (y - radius); r <= y + radius; r++) {
            for (int c = (int) (x - radius); c <= x + radius; c++) {
                if (Math.hypot(c + 0.5 - x, r + 0.5 - y) <= radius) {
                    px[r * 700 + c] = color;
                }
            }
        }
    }
}
