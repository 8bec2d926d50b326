/*
 * Runs a camera-based face liveness check and returns a verdict to the caller through setResult,
 * with a "correctScore" extra on the launching Intent. After camera permission is granted, CameraX
 * preview and analysis are bound to the activity lifecycle. Frames go to FaceAnalyzer on a single
 * background thread, and it reports back through the DetectionListener callbacks. Those callbacks
 * may run off the main thread, so all view changes go through runOnUiThread or mainHandler, and
 * shared flags and counters are atomics. The activity ends on a liveness result, on back or close,
 * or when the 90-second timeout falls back to the back path with a score of 0.0.
 */
package com.lanvivel.bcelone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvivel.bcelone.liveness.FaceView;
import com.google.common.util.concurrent.ListenableFuture;
import com.kbyai.facesdk.FaceBox;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.android.OpenCVLoader;
import org.opencv.objdetect.CascadeClassifier;

import unnamed.AppSettings;
import unnamed.DetectionListener;
import unnamed.FaceAnalyzer;
import unnamed.FaceDetection;

public class SpoofingDetectorActivity extends SecurAppCompatActivity implements DetectionListener {

    public static String TAG = SpoofingDetectorActivity.class.getSimpleName();

    public PreviewView previewView;
    public FaceView faceView;

    public ProgressBar progressBar;

    public TextView warningText;
    public TextView titleText;
    public TextView subtitleText;

    public TextView progressText;

    public ImageView animImage;

    public ImageView guideImage;

    public String multipleFaceWarning;
    public String lowLuminanceWarning;
    public String highLuminanceWarning;
    public String notCenterWarning;

    public ImageAnalysis imageAnalysis = null;
    /**
     * This is the requested size, not a guaranteed one: the ResolutionStrategy in bindCamera falls
     * back to the closest higher size, then the closest lower one, and both preview and analysis
     * use it.
     */
    public static int previewWidth = 640;
    public static int previewHeight = 480;
    public static int lensFacing;
    public ExecutorService cameraExecutor;

    public CascadeClassifier faceCascade;
    public CascadeClassifier profileCascade;

    public Camera camera = null;
    public ProcessCameraProvider cameraProvider = null;
    public FaceAnalyzer analyzer;
    public AnimationDrawable animDrawable;

    /**
     * guideShowing and animating keep the guide image and turn animation from overlapping.
     * liveCount and spoofCount are used both as the frame counter for progress and as the final
     * live/spoof tally, so either use resets them.
     */
    public final AtomicBoolean guideShowing  = new AtomicBoolean(false);
    public final AtomicBoolean animating      = new AtomicBoolean(false);
    public final AtomicBoolean resultDelivered = new AtomicBoolean(false);
    public final AtomicInteger liveCount      = new AtomicInteger(0);
    public final AtomicInteger spoofCount     = new AtomicInteger(0);
    public final AtomicLong startTime        = new AtomicLong(0);
    public final Handler mainHandler         = new Handler(Looper.getMainLooper());

    public Runnable guideHideRunnable;
    public Runnable animHideRunnable;
    public Runnable timeoutRunnable;

    /**
     * ProcessCameraProvider.unbindAll must run on the main thread, hence runOnUiThread. Removing
     * the pending timeout keeps it from calling onBackPressed on a destroyed activity.
     */
    private void release() {
        if (cameraProvider != null) {
            runOnUiThread(this::unbindCamera);
        }
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if (analyzer != null) {
            analyzer.stop();
        }
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spoofing_detector);

        // Keeps the display awake while the user holds still in front of the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        previewView = findViewById(R.id.preview);
        faceView = findViewById(R.id.faceView);
        progressBar = findViewById(R.id.progressBar);
        warningText = findViewById(R.id.textWarning);
        titleText = findViewById(R.id.textTitle);
        subtitleText = findViewById(R.id.textSubtitle);
        progressText = findViewById(R.id.progressText);
        animImage = findViewById(R.id.anim_img);
        guideImage = findViewById(R.id.image_guide);

        // A maximum of 10 matches updateProgress, which treats 10 frames as 100%. The bar stays
        // indeterminate until the first frame arrives.
        progressBar.setMax(10);
        progressBar.setIndeterminate(true);

        String title = getIntent().getStringExtra("title");
        String subtitle = getIntent().getStringExtra("subtitle");

        // Missing extras are shown as empty text instead of null.
        if (title == null) title = "";
        if (subtitle == null) subtitle = "";

        titleText.setText(title);
        subtitleText.setText(subtitle);

        multipleFaceWarning  = getResources().getString(R.string.multiple_face_warning);
        lowLuminanceWarning  = getResources().getString(R.string.lowluminance_warning);
        highLuminanceWarning = getResources().getString(R.string.highluminance_warning);
        notCenterWarning     = getResources().getString(R.string.not_center_warning);

        // A single thread keeps the analyzer seeing one frame at a time, in order.
        cameraExecutor = Executors.newFixedThreadPool(1);

        // Request code 1 is the one onRequestPermissionsResult checks for. On first launch the
        // camera starts only from that callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    1
            );
        } else {
            // Posting delays initCamera until previewView is attached, so bindCamera's
            // previewView.getDisplay() has a display to read the rotation from.
            previewView.post(this::initCamera);
        }

        OpenCVLoader.initLocal();

        // 90-second hard timeout
        scheduleTimeout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is denied, no camera is bound, and the screen stays idle until the
        // timeout reports a score of 0.0.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            previewView.post(this::initCamera);
        }
    }

    @Override
    public void onBackPressed() {
        // Setting the flag first makes a liveness result that arrives later return early instead
        // of overwriting this result. A score of 0.0 is the failure value, and the launching
        // Intent itself is returned as the result data.
        resultDelivered.set(true);
        if (analyzer != null) analyzer.stop();
        getIntent().putExtra("correctScore", 0.0);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag on every resume, so after a pause a new liveness result can be reported
        // again.
        resultDelivered.set(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the face box overlay so stale boxes are not drawn while paused.
        faceView.setFaceBoxes(null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public final void initCamera() {
        ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so bindCamera runs on the UI thread. If the
        // provider future fails, the error is logged and no camera is bound.
        providerFuture.addListener(() -> {
            try {
                cameraProvider = providerFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            }
            bindCamera();
        }, ContextCompat.getMainExecutor(this));
    }

    public final void bindCamera() {
        int rotation = previewView.getDisplay().getRotation();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        ResolutionSelector resolutionSelector = new ResolutionSelector.Builder()
                .setResolutionStrategy(new ResolutionStrategy(
                        new Size(previewWidth, previewHeight),
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
                .build();

        Preview preview = new Preview.Builder()
                .setResolutionSelector(resolutionSelector)
                .build();

        // With KEEP_ONLY_LATEST, frames that arrive while the analyzer is busy are dropped rather
        // than queued. Sharing the resolution selector keeps analysis frames close to the preview
        // size.
        imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setResolutionSelector(resolutionSelector)
                .setTargetRotation(rotation)
                .build();

        analyzer = new FaceAnalyzer(faceView, this, faceCascade, profileCascade);
        imageAnalysis.setAnalyzer(cameraExecutor, analyzer);

        // Unbinding first keeps a repeated bindCamera call from stacking use cases on the
        // lifecycle.
        cameraProvider.unbindAll();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        try {
            // startTime is taken just before binding, so it marks when the camera was requested,
            // not when the first frame arrived.
            startTime.set(System.currentTimeMillis());
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void stopAnalysis() {
        if (analyzer != null) {
            analyzer.stop();
        }
    }

    @Override
    public void onLivenessResult(FaceBox faceBox, List<FaceDetection.Result> results) {
        // Returns early if onBackPressed or an earlier result has already set the flag.
        if (resultDelivered.get()) return;
        resultDelivered.set(true);

        // Counts are rebuilt from the results: liveness above 0.7 counts as live, anything else as
        // spoof. For example, liveness values 0.9, 0.8 and 0.5 give live 2 and spoof 1, so the
        // score is 0.9. With 2 and 2, ties go to spoof and the score is 0.0.
        liveCount.set(0);
        spoofCount.set(0);
        for (FaceDetection.Result r : results) {
            if (r.faceBox.liveness > 0.7) liveCount.incrementAndGet();
            else spoofCount.incrementAndGet();
        }
        double correctScore = spoofCount.get() >= liveCount.get() ? 0.0 : 0.9;
        // The first result's faceData, with a fixed suffix, is stored under "faceData" on every
        // result, pass or fail.
        AppSettings.getInstance(getApplicationContext())
                .putSecureValue(getApplicationContext(), "faceData",
                        results.get(0).faceData + ",0000_0000,0000");
        getIntent().putExtra("correctScore", correctScore);
        // The score is only ever 0.0 or 0.9, so "spoofFace" is written exactly when spoof count is
        // greater than or equal to live count.
        if (correctScore < 0.7) {
            AppSettings.getInstance(getApplicationContext())
                    .putSecureValue(getApplicationContext(), "spoofFace",
                            results.get(0).faceData + ",0000_0000,0000");
        }
        setResult(RESULT_OK, getIntent());
        // Releases the analyzer before finishing, since the activity will not use it again.
        analyzer.release();
        finish();
    }

    @Override
    public void onStatusChanged(String statusMessage) {
        // Maps analyzer status codes to localized warnings. Any other code clears the warning
        // line.
        switch (statusMessage) {
            case "LOW_LUMINANCE":
                showMessage(lowLuminanceWarning);
                break;
            case "HIGH_LUMINANCE":
                showMessage(highLuminanceWarning);
                break;
            case "MULTI_FACE":
                showMessage(multipleFaceWarning);
                break;
            case "NOT_CENTER":
                showMessage(notCenterWarning);
                break;
            default:
                showMessage("");
        }
    }

    @Override
    public void onFrameCaptured(int sampleCount) {
        updateFaceCount(sampleCount);
    }

    /**
     * A sampleCount of 1 marks a new sequence and zeroes both counters. Each frame then adds one
     * to liveCount, so progress is the number of frames since the reset. For example, the first
     * frame gives 1, which shows as 10%.
     */
    public final void updateFaceCount(int sampleCount) {
        if (sampleCount == 1) {
            liveCount.set(0);
            spoofCount.set(0);
        }

        int progress = liveCount.incrementAndGet() + spoofCount.get();

        runOnUiThread(() -> updateProgress(progress));
    }

    @Override
    public void onTurnHint(String turnDirection) {
        // Only one animation plays at a time. While the guide is showing, the direction becomes
        // "", so the default branch hides the animation image and releases the animating flag
        // right away.
        if (animating.get()) return;
        String resolvedDirection = guideShowing.get() ? "" : turnDirection;
        animating.set(true);
        switch (resolvedDirection) {
            case "TURN_LEFT":
                // The drawable is set through the UI thread before playTurnAnimation queues
                // showAnim. The two tasks run in that order, so showAnim casts the new animation
                // drawable.
                runOnUiThread(() -> animImage.setImageResource(R.drawable.turn_left_anim));
                playTurnAnimation();
                break;
            case "TURN_RIGHT":
                runOnUiThread(() -> animImage.setImageResource(R.drawable.turn_right_anim));
                playTurnAnimation();
                break;
            default:
                runOnUiThread(this::hideAnimImage);
                animating.set(false);
                break;
        }
    }

    @Override
    public void onCloseRequested() {
        onBackPressed();
    }

    @Override
    public void onGuideRequested() {
        showGuide();
    }

    public final void updateProgress(int frameCount) {
        // The percentage is frameCount × 10. Ten frames give 100%. Eleven give 110 and are
        // ignored, as is zero, so the text never goes past 100%.
        int progress = frameCount * 100 / 10;
        if (frameCount <= 0 || progress > 100) return;
        progressBar.setIndeterminate(false);
        progressText.setText(String.format("%s%%", progress));
        // The bar is set to the raw frame count, against its maximum of 10.
        progressBar.setProgress(frameCount);
    }

    public final void showWarningText(String msg) {
        warningText.setText(msg);
    }

    public final void resetTextColor() {
        warningText.setTextColor(Color.WHITE);
        titleText.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.WHITE);
    }

    @Override
    public void onWarningStateChanged(boolean lowLuminance) {
        // Low light switches all three texts to the warning color, and normal light restores
        // white.
        if (lowLuminance) {
            runOnUiThread(this::setWarnColor);
        } else {
            runOnUiThread(this::resetTextColor);
        }
    }

    public void showMessage(String message) {
        runOnUiThread(() -> showWarningText(message));
    }

    /**
     * Returns early if the guide is already showing. Otherwise it replaces any pending hide task
     * with one that hides the image after one second and clears guideShowing, so the guide can be
     * shown again.
     */
    public void showGuide() {
        if (guideShowing.get()) return;
        guideShowing.set(true);
        runOnUiThread(this::showGuideImage);
        if (guideHideRunnable != null) mainHandler.removeCallbacks(guideHideRunnable);
        guideHideRunnable = new Runnable() {
            @Override public void run() {
                guideShowing.set(false);
                if (guideImage != null) guideImage.setVisibility(View.GONE);
            }
        };
        runOnUiThread(this::scheduleGuideHide);
    }

    /**
     * Any earlier hide task is cancelled so it cannot stop the new animation early. The new task
     * hides the image and stops the drawable after two seconds, then clears animating so the next
     * turn hint is accepted.
     */
    public void playTurnAnimation() {
        if (animHideRunnable != null) mainHandler.removeCallbacks(animHideRunnable);
        runOnUiThread(this::showAnim);
        animHideRunnable = new Runnable() {
            @Override
            public void run() {
                animImage.setVisibility(View.GONE);
                animating.set(false);
                animDrawable = (AnimationDrawable) animImage.getDrawable();
                animDrawable.stop();
            }
        };
        runOnUiThread(this::scheduleAnimHide);
    }

    public void scheduleTimeout() {
        // After 90 seconds, analysis is stopped and the back path reports a score of 0.0. release
        // removes this task if the activity is destroyed first.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                stopAnalysis();
                onBackPressed();
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 90_000);
    }

    public final void setWarnColor() {
        warningText.setTextColor(getResources().getColor(R.color.warn_text_lowlum, getTheme()));
        titleText.setTextColor(getResources().getColor(R.color.warn_text_lowlum, getTheme()));
        subtitleText.setTextColor(getResources().getColor(R.color.warn_text_lowlum, getTheme()));
    }

    public final void showGuideImage() {
        guideImage.setVisibility(View.VISIBLE);
    }

    public final void scheduleGuideHide() {
        mainHandler.postDelayed(guideHideRunnable, 1_000);
    }

    public final void hideAnimImage() {
        animImage.setVisibility(View.GONE);
    }

    public final void showAnim() {
        animImage.setVisibility(View.VISIBLE);
        // The cast depends on the image holding an AnimationDrawable, which onTurnHint sets just
        // before this runs.
        animDrawable = (AnimationDrawable) animImage.getDrawable();
        animDrawable.start();
    }

    public final void scheduleAnimHide() {
        mainHandler.postDelayed(animHideRunnable, 2_000);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Applies the stored app language to the activity's base context. If wrapping throws, the
        // activity still starts with the unchanged context.
        try {
            super.attachBaseContext(wrapLocale(newBase));
        } catch (Exception e) {
            Log.e(TAG, "attachBaseContext: " + e.getMessage(), e);
            super.attachBaseContext(newBase);
        }
    }

    public static Context wrapLocale(Context context) {
        // The language from AppSettings becomes both the JVM default Locale and the locale of the
        // returned context, using the API path that matches the device level.
        AppSettings settings = AppSettings.getInstance(context);
        Locale locale = new Locale(settings.language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateLocale(context, locale);
        } else {
            return updateLocaleLegacy(context, locale);
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static Context updateLocale(Context context, Locale locale) {
        // Sets the locale and a one-entry default LocaleList on the configuration taken from the
        // application resources, then returns a context built from that configuration.
        Configuration configuration = context.getApplicationContext().getResources()
                .getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static Context updateLocaleLegacy(Context context, Locale locale) {
        // Before API 24 there is no configuration context path, so the application resources are
        // updated in place and the same context is returned.
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Must run on the main thread, which is why release posts it with runOnUiThread.
     */
    public final void unbindCamera() {
        cameraProvider.unbindAll();
    }
}
