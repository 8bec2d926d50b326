/*
 * Drives the face-check screen through Robolectric, opened either from a page's bridge call on the
 * main screen or bare with an empty intent. Frames are built as dynamic proxies and handed to the
 * screen's analyzer one at a time, and each is waited on before the main looper is drained. The
 * static FaceSDK fields yaw, pitch and liveness are set between frames to steer what each frame
 * reports. When the check ends, its result is handed back to the main screen, and the ScriptsSeen
 * shadow records the scripts the page is then asked to run. tearDown resets those static values
 * and the script list, since they outlive a test.
 */
package com.lanvivel.bcelone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.kbyai.facesdk.FaceSDK;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import standin.ApiServer;
import unnamed.AppSettings;
import unnamed.WebBridge;

/**
 * The face check: frames are handed to the screen's analyzer where CameraX hands them over. Graphics
 * are Robolectric's legacy ones: frames are put together pixel by pixel, and the analyzer's mirrored
 * copy gets its pixels from {@link LegacyGraphics}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SpoofingDetectorActivityTest.ScriptsSeen.class, LegacyGraphics.MatrixBitmap.class})
public class SpoofingDetectorActivityTest {
    /** Keeps every script a page was asked to run, in order. */
    @Implements(WebView.class)
    public static class ScriptsSeen extends ShadowWebView {
        /**
         * Static, so it spans tests and screens; it is cleared after each test and before each
         * result is handed back.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the list keeps the order of the calls.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    // Decoded once, when the class loads, from face.jpg on the test classpath; frame hands out
    // copies of it, and picture scales it into boxes.
    private static final Bitmap FACE = BitmapFactory.decodeStream(
            SpoofingDetectorActivityTest.class.getResourceAsStream("/face.jpg"));
    private ApiServer server;
    private MainActivity main;
    // The face-check screen of the current test, set by open.
    private SpoofingDetectorActivity screen;

    @After
    public void tearDown() {
        // Static values the next test would otherwise inherit; liveness goes back to 0.5, which
        // the spoof test relies on being below the live mark.
        FaceSDK.yaw = 0f;
        FaceSDK.pitch = 0f;
        FaceSDK.liveness = 0.5f;
        ScriptsSeen.scripts.clear();
        if (server != null) {
            server.stop();
        }
    }

    /** A page in the main screen, allowed the camera; returns its bridge. */
    private WebBridge page() throws Exception {
        // Kept in the field so tearDown stops it; the bundle's login token is set before the main
        // screen is built.
        server = ApiServer.start();
        TestApp.signedBundle(server, "CARD.html", "<html></html>").loginToken = "{}";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's JavaScript bridge object, registered as B1Handler.
        return (WebBridge) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("B1Handler");
    }

    /** Opens the check the page asked for; returns the request, to hand its result back. */
    private Intent openCheck() throws Exception {
        // The request the bridge call started; its intent also serves as the key when the result
        // is handed back.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        open(request.intent);
        return request.intent;
    }

    private void open(Intent intent) throws Exception {
        // Granted here too, since the bare-intent tests never call page().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(SpoofingDetectorActivity.class, intent).setup().get();
        // The analyzer can still be null after setup; this polls up to 500 x 20 ms = 10 s of real
        // time, draining the main looper each round so setup work posted there can finish.
        for (int i = 0; i < 500 && screen.analyzer == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The check's result handed back to the page; returns the scripts the page was asked to run. */
    private List<String> backToPage(Intent request) {
        // Only a finished screen has a final result to hand back.
        assertTrue(screen.isFinishing());
        // Cleared first, so the list holds only the scripts this result causes; the returned list
        // is the shared static one, so it must be read before the next clear.
        ScriptsSeen.scripts.clear();
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ScriptsSeen.scripts;
    }

    private void frame(Bitmap picture) throws Exception {
        Thread.sleep(160); // the analyzer takes one frame per 150 ms
        // Answers 0 to every call, so getRotationDegrees reports an upright frame.
        ImageInfo info = (ImageInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ImageInfo.class}, (p, m, args) -> 0);
        // toBitmap gives a fresh immutable copy on each call, so nothing done to it reaches the
        // source picture; getImageInfo gives info, and every other method answers null.
        screen.analyzer.analyze((ImageProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ImageProxy.class}, (p, m, args) -> m.getName().equals("toBitmap")
                        ? picture.copy(Bitmap.Config.ARGB_8888, false) : m.getName().equals("getImageInfo") ? info : null));
        try {
            // Waits for this frame's analysis, so its outcome is posted before the looper is
            // drained.
            screen.analyzer.analysisTask.get(20, TimeUnit.SECONDS);
        } catch (CancellationException e) { // the result was reported: the analyzer shut itself down
            screen.analyzer.analyzeExecutor.awaitTermination(20, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A grey 480x640 frame with the face photo put into each left, top, width box given (scaled
     * unfiltered, as drawn without a paint), each colour value made scale * value + offset.
     */
    private static Bitmap picture(float scale, float offset, int... boxes) {
        // A grey background 480 wide and 640 tall; boxes are triples of left, top and width, and
        // each face is 4/3 as tall as it is wide, e.g. width 480 gives 640 and fills the frame,
        // and width 150 gives 200.
        int[] frame = new int[480 * 640];
        Arrays.fill(frame, Color.GRAY);
        for (int b = 0; b < boxes.length; b += 3) {
            int w = boxes[b + 2], h = w * 4 / 3;
            int[] face = new int[w * h];
            Bitmap.createScaledBitmap(FACE, w, h, false).getPixels(face, 0, w, 0, 0, w, h);
            for (int i = 0; i < face.length; i++) {
                int[] c = {Color.red(face[i]), Color.green(face[i]), Color.blue(face[i])};
                for (int k = 0; k < 3; k++) {
                    // Clamped to 0 to 255: scale 0.45 with offset 0 turns 255 into 115, and scale
                    // 0.4 with offset 153 turns 0 into 153 and 255 into 255.
                    c[k] = Math.max(0, Math.min(255, Math.round(c[k] * scale + offset)));
                }
                // Face pixel i lands at row top + i / w and column left + i % w; boxes are not
                // clipped, so each must fit inside the frame.
                frame[(boxes[b + 1] + i / w) * 480 + boxes[b] + i % w] = Color.rgb(c[0], c[1], c[2]);
            }
        }
        return Bitmap.createBitmap(frame, 480, 640, Bitmap.Config.ARGB_8888);
    }

    /** Eight frames facing the camera, then the head turned left, right, up and down. */
    private void turnHead(int frames) throws Exception {
        // Frame 8 turns the head left (yaw -6), frame 11 right (yaw 6), frame 14 up (pitch 7) and
        // frame 17 down (pitch -7), facing the camera in between; frames must not exceed 20.
        float[] yaw = {0, 0, 0, 0, 0, 0, 0, 0, -6, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0};
        float[] pitch = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, -7, 0, 0};
        for (int i = 0; i < frames; i++) {
            FaceSDK.yaw = yaw[i];
            FaceSDK.pitch = pitch[i];
            frame(FACE);
        }
    }

    @Test
    public void aPageGetsTheLiveFaceItAskedFor() throws Exception {
        page().verifyFaceWithText("Your face", "Turn your head");
        Intent request = openCheck();
        assertEquals("Your face", screen.titleText.getText().toString());
        assertEquals("Turn your head", screen.subtitleText.getText().toString());
        // Above the live mark, so this run passes as live.
        FaceSDK.liveness = 0.9f;
        turnHead(20);
        List<String> scripts = backToPage(request);
        assertEquals(1, scripts.size());
        // One script: the face as base64 JPEG text with its slashes escaped, so it starts with
        // \/9j, followed by the fixed ,0000_0000,0000.
        assertTrue(scripts.get(0).matches("faceReceived\\(\"\\\\/9j[\\w+\\\\/=]+,0000_0000,0000\"\\)"));
        // The face goes to the page, and faceData is left empty.
        assertEquals("", AppSettings.getInstance(main).getSecureValue(main, "faceData"));
    }

    @Test
    public void aSpoofIsReportedAsAnAttackAndNoFace() throws Exception {
        page().verifyFace();
        Intent request = openCheck();
        FaceSDK.liveness = 0.9f;
        frame(FACE); // one frame above the live mark does not outweigh the rest
        FaceSDK.liveness = 0.5f;
        turnHead(20); // the stand-in's liveness 0.5 is below the live mark
        List<String> scripts = backToPage(request);
        // Two scripts: first the attack report with the face, then a null face.
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(0).matches("faceAttacked\\(\"\\\\/9j[\\w+\\\\/=]+,0000_0000,0000\"\\)"));
        assertEquals("faceReceived(null)", scripts.get(1));
    }

    @Test
    public void backOrTheTimeoutGivesNoFace() throws Exception {
        WebBridge bridge = page();
        bridge.verifyFace();
        Intent request = openCheck();
        screen.onBackPressed();
        // A back press gives exactly one null-face script.
        assertEquals(Arrays.asList("faceReceived(null)"), backToPage(request));

        bridge.verifyFace();
        request = openCheck();
        // 89 s keep the screen open and one more second closes it, so the check gives up at 90 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("faceReceived(null)"), backToPage(request));
    }

    @Test
    public void framesWithOneCentredFaceAdvanceTheProgress() throws Exception {
        TestApp.freshSettings();
        open(new Intent());
        frame(FACE);
        frame(FACE);
        // Each accepted frame adds one step: two frames show 2 on the bar and 20% as text.
        assertEquals("20%", screen.progressText.getText().toString());
        assertEquals(2, screen.progressBar.getProgress());
        assertEquals("", screen.warningText.getText().toString());
        // A frame with one centred face leaves no warning and marks the face as accepted.
        assertTrue(screen.faceView.faceAccepted.get());
    }

    @Test
    public void eachUnusableFrameShowsItsWarning() throws Exception {
        TestApp.freshSettings();
        open(new Intent());
        // Pairs of frame and expected warning: no face; two faces, the second 150 px wide at the
        // bottom left; a full face dimmed to 45%; a face lifted to 0.4 x value + 153; and a 240 px
        // face in the top-left corner.
        Object[] framesAndWarnings = {
                picture(1, 0), R.string.not_center_warning,
                picture(1, 0, 0, 0, 480, 0, 440, 150), R.string.multiple_face_warning,
                picture(0.45f, 0, 0, 0, 480), R.string.lowluminance_warning,
                picture(0.4f, 153, 0, 0, 480), R.string.highluminance_warning,
                picture(1, 0, 0, 0, 240), R.string.not_center_warning};
        for (int i = 0; i < framesAndWarnings.length; i += 2) {
            frame((Bitmap) framesAndWarnings[i]);
            assertEquals("frame " + i / 2, screen.getString((Integer) framesAndWarnings[i + 1]),
                    screen.warningText.getText().toString());
            // The title turns to the low-light colour only for the dim frame, where i == 4 marks
            // the third pair; otherwise it stays white.
            assertEquals(i == 4 ? screen.getColor(R.color.warn_text_lowlum) : Color.WHITE,
                    screen.titleText.getCurrentTextColor());
        }
        assertEquals(View.VISIBLE, screen.guideImage.getVisibility()); // the face off centre
    }

    @Test
    public void headTurnHintsShowTheirAnimation() throws Exception {
        TestApp.freshSettings();
        open(new Intent());
        frame(picture(1, 0, 0, 0, 240)); // off centre: the guide shows for a second
        turnHead(8);
        assertEquals(View.GONE, screen.animImage.getVisibility()); // no hint over the guide
        // Once the guide's second has passed, the next facing frame shows the left-turn hint and
        // starts its animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(FACE);
        assertEquals(View.VISIBLE, screen.animImage.getVisibility());
        assertEquals(R.drawable.turn_left_anim, shadowOf(screen.animImage.getDrawable()).getCreatedFromResId());
        assertTrue(screen.animDrawable.isRunning());
        // Two seconds later the hint is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, screen.animImage.getVisibility());
        // A left-turned frame followed by two facing frames completes the left turn; after two
        // more seconds, the next frame hints the right turn.
        FaceSDK.yaw = -6;
        frame(FACE);
        FaceSDK.yaw = 0;
        frame(FACE);
        frame(FACE); // the left turn is done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        frame(FACE);
        assertEquals(View.VISIBLE, screen.animImage.getVisibility());
        assertEquals(R.drawable.turn_right_anim, shadowOf(screen.animImage.getDrawable()).getCreatedFromResId());
    }
}
