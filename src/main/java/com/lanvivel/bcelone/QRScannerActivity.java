/*
 * Runs a camera QR scanner and hands the scanned text back to the activity that launched it as an
 * activity result. onCreate reads the stored OneID flag, loads OpenCV, wires views and buttons,
 * asks for camera permission, loads an optional logo and arms an inactivity timeout. The camera
 * path runs checkCameraPermission, startCameraProvider, initCamera and startCamera, after which
 * QRCodeAnalyzer reports back through the ScanCallback methods. The gallery path unbinds the
 * camera and hands a picked image URI to QRCodeProcessor on a single-thread executor. The
 * result-setting paths add "barcode" and "trace" extras to the launching Intent and return that
 * Intent, and releaseCamera tears down the camera, executor, analyzer and timeout.
 */
package com.lanvivel.bcelone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.lanvivel.bcelone.util.BarcodeItem;
import com.lanvivel.bcelone.util.QRCodeAnalyzer;
import com.lanvivel.bcelone.util.QRCodeProcessor;
import com.lanvivel.bcelone.util.QRCodeView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.OpenCVLoader;

import unnamed.AppSettings;
import unnamed.PermissionHelper;

/**
 * Implements ScanCallback so the analyzer can report scans, failures, zoom requests and multi-code
 * frames through the overrides below.
 */
public class QRScannerActivity extends SecurAppCompatActivity implements QRCodeAnalyzer.ScanCallback {
    /**
     * Copied from the launching Intent's "trace" extra and written back unchanged by each method
     * that sets a result with extras.
     */
    public String trace;
    public PreviewView previewView;
    public CameraControl cameraControl;
    public ProcessCameraProvider cameraProvider;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public CircularProgressIndicator progressIndicator;
    public ImageButton torchButton, switchButton;
    /**
     * Local mirror of the torch state; it is flipped only when a CameraControl exists.
     */
    public boolean torchOn = false;
    public static final String TAG = UnionPayWebViewActivity.class.toString();
    /**
     * Blocks a second picker launch while one is open; onPickImageResult clears it.
     */
    public Boolean pickingImage = false;
    /**
     * One worker thread, so gallery decodes run one at a time off the main thread; releaseCamera
     * shuts it down.
     */
    public ExecutorService executor;
    public QRCodeProcessor imageDecoder;
    public Switch scanOneIdSwitch;
    /**
     * Stored under "processOneIDNEW" and defaults to true when the stored value is empty.
     */
    public boolean processOneId = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held so releaseCamera can cancel the pending timeout.
     */
    public Runnable timeoutRunnable;
    public String logoUrl;
    /**
     * Logo height as a percent of screen height; 0, the default, keeps the layout's own height.
     */
    public Float logoHeightPercent;
    public AppSettings prefs;
    /**
     * Null until startCamera runs, which is why the switch handler and releaseCamera check it.
     */
    public QRCodeAnalyzer scanAnalyzer;

    // Request camera permission
    public final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    output -> {
                        // registerForActivityResult must run before the activity is started; these
                        // field initializers do it during construction, and each callback only
                        // forwards to a named handler.
                        onCameraPermissionResult(output);
                    }
            );
    // Request gallery permission
    public final ActivityResultLauncher<String> galleryPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            output -> {
                onGalleryPermissionResult(output);
            }
    );
    // Pick image from gallery
    public final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            output -> {
                onPickImageResult(output);
            }
    );


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trace = getIntent().getStringExtra("trace");
        prefs = AppSettings.getInstance(getApplicationContext());
        String preferenceString = prefs.getSecureValue(getApplicationContext(), "processOneIDNEW");
        // An empty stored value gives "true", so the flag starts on; "false" gives false, and any
        // other text such as "yes" also parses as false.
        processOneId = Boolean.parseBoolean("".equals(preferenceString) ? "true" : preferenceString);

        // Writes the value back so a first launch stores an explicit "true" instead of the empty
        // default.
        prefs.putSecureValue(getApplicationContext(),"processOneIDNEW", String.valueOf(processOneId));
        setContentView(R.layout.activity_qr_scanner);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // OpenCV must load before any scanning; on failure the method returns before views,
        // buttons, camera and timeout are set up.
        boolean success = OpenCVLoader.initLocal();

        if (success) {
            Log.i(TAG, "OpenCV loaded successfully");
        } else {
            Log.e(TAG, "OpenCV initialization failed!");
            Toast.makeText(this, "OpenCV initialization failed!", Toast.LENGTH_LONG).show();
            return;
        }

        // This runs before setSupportActionBar further down, so it only affects an action bar that
        // the theme provides.
        if (getSupportActionBar() != null) {
             getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        torchButton = findViewById(R.id.torchButton);
        switchButton = findViewById(R.id.switchButton);
        previewView = findViewById(R.id.previewView);
        frozenImageView = findViewById(R.id.frozenImageView);
        progressIndicator = findViewById(R.id.circularProgress);
        cornerFrame = findViewById(R.id.cornerFrame);
        qrCodeView = findViewById(R.id.qrCodeView);
        txtTapOnQR = findViewById(R.id.txtTapOnQR);

        // The frozen still starts hidden and fully transparent so showFrozenFrame can fade it in
        // from zero.
        frozenImageView.setVisibility(View.GONE);
        txtTapOnQR.setVisibility(View.GONE);
        frozenImageView.setAlpha(0f);
        debugImageView = findViewById(R.id.debugImageView);
        scanOneIdSwitch = findViewById(R.id.scanOneIdSwitch);
        scanOneIdSwitch.setChecked(processOneId);
        executor = Executors.newSingleThreadExecutor();

        scanOneIdSwitch.setOnCheckedChangeListener((btn, checked) -> {
            onScanOneIdChanged(btn, checked);
        });
        torchButton.setOnClickListener((View v) -> {
            onTorchClick(v);
        });
        switchButton.setOnClickListener((View v) -> {
            onSwitchButtonClick(v);
        });
        // The processor gets the flag's current value; onScanOneIdChanged updates its field later.
        imageDecoder = new QRCodeProcessor(this.getContentResolver(), this, processOneId);

        FloatingActionButton fab = findViewById(R.id.fabPickImage);
        fab.setOnClickListener((View v) -> {
            onPickImageClick(v);
        });
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // When permission is already granted this starts the provider at once; otherwise the grant
        // arrives later through cameraPermissionLauncher.
        checkCameraPermission();
        setSupportActionBar(findViewById(R.id.toolbar));
         // After setSupportActionBar the returned bar is the toolbar's, so the up arrow is set on
         // it here.
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logoUrl = getIntent().getStringExtra("logoUrl");
        logoHeightPercent = getIntent().getFloatExtra("logoHeightPercent", 0f);
        ImageView logoImageView = findViewById(R.id.logoImageView);
        if (logoUrl != null && !logoUrl.isEmpty()) {
            if(logoHeightPercent > 0){
                int heightPixels = getResources().getDisplayMetrics().heightPixels;
                // The product is truncated before the integer division, e.g. 1999 pixels at 7.5
                // percent gives 14992.5, then 14992, then 149 pixels.
                int calculatedHeight = (int) (heightPixels * logoHeightPercent) / 100;
                ViewGroup.LayoutParams params = logoImageView.getLayoutParams();
                params.height = calculatedHeight;
                logoImageView.requestLayout();
            }
            // Glide loads asynchronously; the logo becomes visible only when a bitmap arrives, and
            // onLoadCleared leaves the last bitmap in place.
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            logoImageView.setImageBitmap(resource);
                            logoImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } else {
            logoImageView.setVisibility(View.GONE);
        }

        // Armed last, so it only runs when OpenCV loaded.
        scheduleTimeout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onBackPressed may already have called releaseCamera; each step inside checks for null
        // before acting.
        releaseCamera();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCloseRequested() {
        onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    public final void releaseCamera() {
        if (cameraProvider != null) {
            // ProcessCameraProvider.unbindAll must run on the main thread, so the call is routed
            // through runOnUiThread.
            runOnUiThread(() -> unbindCamera());
        }
        if (executor != null) {
            // shutdown lets a decode already submitted finish but refuses new tasks, so
            // decodeImage cannot be used afterwards.
            executor.shutdown();
        }
        if (cameraProviderFuture != null) {
            cameraProviderFuture.cancel(true);
        }
        if (scanAnalyzer != null) {
            scanAnalyzer.release();
        }
        if (this.timeoutRunnable != null) {
            // Removing the timeout stops a later onBackPressed from firing after the screen has
            // closed.
            mainHandler.removeCallbacks(this.timeoutRunnable);
        }
    }

    /**
     * postDelayed counts milliseconds, so 450000 is seven and a half minutes of idle time before
     * the screen closes through onBackPressed.
     */
    public void scheduleTimeout() {
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        };
        mainHandler.postDelayed(this.timeoutRunnable, 450000L);
    }

    public final void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraProvider();
        } else {
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA);
        }
    }

    /**
     * The provider future completes asynchronously, so by the time this runs the activity may be
     * finishing, destroyed or not yet started; binding is skipped in those cases.
     */
    public final void startCamera(ProcessCameraProvider cameraProvider) throws CameraInfoUnavailableException {
        if (isFinishing() || isDestroyed() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                // back-facing lens
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // KEEP_ONLY_LATEST drops frames while the analyzer is busy, so it always sees the newest
        // frame, and the highest available resolution helps small codes decode.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setResolutionSelector(
                    new ResolutionSelector.Builder()
                            .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
                            .build()
                ).build();

        scanAnalyzer = new QRCodeAnalyzer(this, qrCodeView, previewView);
        // The analyzer's OneID decoding follows the OneID switch. The switch listener below keeps
        // it in step later.
        scanAnalyzer.setProcessOneId(processOneId);
        // With the main executor the analyzer's analyze method runs on the main thread.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), scanAnalyzer);

        // hasCamera can throw CameraInfoUnavailableException, which initCamera catches and shows
        // as a toast.
        if (cameraProvider.hasCamera(cameraSelector)) {
            // Binding to this activity's lifecycle lets CameraX stop and start the camera with the
            // activity.
            Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
            cameraControl = camera.getCameraControl();
            // Seeds the analyzer with the camera's largest ratio. Zoom requests come back through
            // onZoomChanged.
            ZoomState zoomState = camera.getCameraInfo().getZoomState().getValue();
            scanAnalyzer.setZoom(zoomState.getMaxZoomRatio());
        } else {
            Toast.makeText(this, getString(R.string.start_camera_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main executor once the future completes, so get does not block; any exception
     * from get or startCamera ends in a toast and no preview.
     */
    public final void initCamera() {
        try {
            cameraProvider = cameraProviderFuture.get();
            startCamera(cameraProvider);
        } catch (Exception e) {
            Toast.makeText(this, "Error starting camera " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void openGallery() {
        // A second tap while the picker is open is ignored.
        if (this.pickingImage) {
            return;
        }

        this.pickingImage = true;
        // GET_CONTENT with the extra MIME types limits the choice to a single JPEG or PNG.
        Intent intent = new Intent("android.intent.action.GET_CONTENT")
                .setType("image/*")
                .putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/jpeg", "image/png"})
                .putExtra("android.intent.extra.ALLOW_MULTIPLE", false);


        // The camera is unbound before the picker opens and nothing here binds it again; the pick
        // result either decodes the image or finishes the activity.
        if (cameraProvider != null) {
            runOnUiThread(() -> unbindCameraOnPick());
        }
        pickImageLauncher.launch(intent);
    }

    /**
     * Launches one permission request for each gallery permission whose rationale is due; the
     * picker opens only when none needs a rationale. A grant does nothing further, so the picker
     * opens on the next tap.
     */
    public final void requestGalleryPermission() {
        boolean showRationale = false;
        String[] permissions = PermissionHelper.getGalleryPermissions();
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                showRationale = true;
                galleryPermissionLauncher.launch(permission);
            }
        }

        if (!showRationale) {
            openGallery();
        }
    }

    public final void onPickImageResult(ActivityResult result) {
        this.pickingImage = false;
        // A cancelled pick, or one with no data, closes the scanner; an OK result with a null URI
        // does nothing.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri imageUri = result.getData().getData();
            if (imageUri != null) {
                decodeImage(imageUri);
            }
        } else {
            runOnUiThread(() -> finish());
        }
    }

    /**
     * A denial only shows a toast; the provider is not started and the screen stays without a
     * preview.
     */
    public final void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            startCameraProvider();
        } else {
            Toast.makeText(this, getString(R.string.camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    public final void onGalleryPermissionResult(Boolean isGranted) {
        if (isGranted) {
        } else {
            Toast.makeText(this, getString(R.string.gallery_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The future is created once; later calls, such as a grant arriving after an earlier start, do
     * not request a second provider.
     */
    public final void startCameraProvider() {
        if (cameraProviderFuture == null) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            cameraProviderFuture.addListener(this::initCamera, ContextCompat.getMainExecutor(this));
        }
    }

    public final void decodeImage(final Uri imageUri) {
        // The spinner is shown first; this class does not hide it again.
        runOnUiThread(() -> showProgress());

        // processUri runs on the executor thread, keeping image decoding off the main thread.
        executor.submit(new Runnable() {
            public void run() {
                imageDecoder.processUri(imageUri);
            }
        });
    }

    /**
     * A 30 ms pulse as scan feedback; a missing vibrator returns quietly and any exception is
     * swallowed.
     */
    public final void vibrate() {
        try {
            if (this.vibrator == null || !this.vibrator.hasVibrator()) {
                return;
            } else {
                this.vibrator.vibrate(30);
                return;
            }
        } catch (Exception e) {
            String.format("vibrate error: %s", e.getMessage());
        }
    }

    /* Custom UI elements */
    public Vibrator vibrator;
    /**
     * Shows a desaturated still of the camera frame when several codes are found.
     */
    public ImageView frozenImageView;
    public ImageView debugImageView;
    public QRCodeView qrCodeView;
    public TextView txtTapOnQR;
    public FrameLayout cornerFrame;

    public final void showProgress() {
        progressIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the analyzer reports several codes. Saturation 0.02 makes the still nearly grey,
     * the corner frame gives way to the tap hint, and the preview drops to alpha 0 before fading
     * to 0.25.
     */
    public final void showFrozenFrame(Bitmap  bitmap) {
        frozenImageView.setImageBitmap(bitmap);
        frozenImageView.setVisibility(View.VISIBLE);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.02f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        frozenImageView.setColorFilter(filter);
        cornerFrame.setVisibility(View.GONE);
        txtTapOnQR.setVisibility(View.VISIBLE);
        previewView.setAlpha(0f);

        // Both fades last 500 ms, so the still reaches 0.95 while the live preview settles at
        // 0.25.
        frozenImageView.animate()
                .alpha(0.95f)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        previewView.animate()
                .alpha(0.25f)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * This and the next two methods are identical unbindAll calls; each caller checks
     * cameraProvider for null first.
     */
    public final void unbindCamera() {
        cameraProvider.unbindAll();
    }

    public final void unbindCameraOnResult() {
        cameraProvider.unbindAll();
    }

    public final void unbindCameraOnPick() {
        cameraProvider.unbindAll();
    }

    @Override
    public void attachBaseContext(Context base) {
        // apply the saved app language to the base context
        try {
            // If applying the locale throws, the activity falls back to the unchanged base
            // context, so the error is logged instead of stopping startup.
            super.attachBaseContext(applyLocale(base));
        } catch (Exception e) {
            Log.e("BCELOne-APP", "attachBaseContext: ", e);
            super.attachBaseContext(base);
            return;
        }
    }

    public static Context applyLocale(Context context) {
        //setting the default locale
        String langId = AppSettings.getInstance(context).language;
        // Builds the locale from the language stored in AppSettings; Locale.setDefault changes the
        // default for the whole process.
        Locale locale = new Locale(langId);
        Locale.setDefault(locale);

        // LocaleList exists from API 24 (N), so older devices take the legacy path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, locale);
        } else {
            return updateLocaleLegacy(context, locale);
        }
    }

    public static Context createLocaleContext(Context context, Locale locale) {
        // The application's configuration gets the locale and locale list, and a new context built
        // from it is returned for this activity.
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        return context.createConfigurationContext(config);
    }

    public static Context updateLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Before API 24 the application resources are updated in place and the same context is
        // returned.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    public final void showNoQrFound() {
        Toast.makeText(this, getString(R.string.No_QR_Code_found), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanSuccess(String barcode) {
        // Unbinding stops the analyzer from reporting more frames while the activity finishes.
        if (cameraProvider != null) {
            runOnUiThread(() -> unbindCameraOnResult());
        }
        // The result Intent is the launching Intent with extras added, so any extras the caller
        // sent come back too.
        getIntent().putExtra("barcode", barcode);
        getIntent().putExtra("trace", this.trace);
        setOkResult();
        vibrate();
        finish();
    }

    @Override
    public void onScanFailed() {
        // A toast needs the main thread, so it goes through runOnUiThread; the result is a cancel
        // with an empty barcode.
        runOnUiThread(() -> showNoQrFound());
        getIntent().putExtra("barcode", "");
        getIntent().putExtra("trace", this.trace);
        setCancelResult();
        finish();
    }

    /**
     * Zoom requests from the analyzer are ignored until a camera is bound.
     */
    @Override
    public void onZoomChanged(float ratio) {
        if (cameraControl != null) {
            cameraControl.setZoomRatio(ratio);
        }
    }

    /**
     * Returns the detected item's raw value without unbinding the camera or vibrating, unlike
     * onScanSuccess.
     */
    @Override
    public void onBarcodeDetected(BarcodeItem barcodeItem) {
        getIntent().putExtra("barcode", barcodeItem.result.getRawValue());
        getIntent().putExtra("trace", this.trace);
        setOkResult();
        finish();
    }

    /**
     * The still is shown through runOnUiThread because it changes views.
     */
    @Override
    public void onSeveralCodes(Bitmap bitmap) {
        runOnUiThread(() -> showFrozenFrame(bitmap));
    }

    @Override
    public void onResultFound(boolean found) {
    }

    /**
     * The timeout and the Up, close and home actions all end here. Both branches cancel, but only
     * a caller from this app's own package also gets empty "barcode" and "trace" extras;
     * getCallingActivity is null unless the scanner was started for a result.
     */
    @Override
    public void onBackPressed() {
        releaseCamera();
        if ((getCallingActivity() != null) && (getCallingActivity().getPackageName().equals(getPackageName()))) {
            getIntent().putExtra("barcode", "");
            getIntent().putExtra("trace", this.trace);
            setCancelResult();
        } else {
            setCancelResult();
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The codes are written as extras as well as passed to setResult, so the caller can read them
     * from the Intent; 102 is written as-is.
     */
    public void setCancelResult() {
        getIntent().putExtra("RESULT_CODE", RESULT_CANCELED);
        getIntent().putExtra("REQUEST_CODE", 102);
        this.setResult(RESULT_CANCELED, getIntent());
    }

    public void setOkResult() {
        getIntent().putExtra("REQUEST_CODE", 102);
        getIntent().putExtra("RESULT_CODE", RESULT_OK);
        this.setResult(RESULT_OK, getIntent());
    }

    /**
     * The choice is persisted and passed both to the image processor and, once bound, to the live
     * analyzer.
     */
    public final void onScanOneIdChanged(CompoundButton btn, boolean checked) {
            processOneId = checked;
            prefs.putSecureValue(getApplicationContext(),"processOneIDNEW", String.valueOf(processOneId));

            imageDecoder.processOneId = processOneId;
            if (scanAnalyzer != null) {
                // The live analyzer follows the switch too once the camera is bound.
                scanAnalyzer.setProcessOneId(processOneId);
            }
    }

    public final void onTorchClick(View v) {
            if (cameraControl != null) {
                // The state is toggled only when a camera is bound, so taps before binding do
                // nothing.
                torchOn = !torchOn;
                cameraControl.enableTorch(torchOn);
            }
    }

    public final void onPickImageClick(View v) {
            requestGalleryPermission();
    }

    private void onSwitchButtonClick(View v) {
            toggleQrVersion();
    }

    /**
     * Flips the stored "qrScannerversion" flag and closes the scanner without calling setResult;
     * any exception is swallowed.
     */
    public final void toggleQrVersion(){
        try {
            String preferenceString = prefs.getSecureValue(getApplicationContext(), "qrScannerversion");
            // Empty means false, so the first tap stores "true" and shows the old-QR toast, and a
            // stored "true" becomes "false" with the new-QR toast.
            boolean useOld = Boolean.parseBoolean("".equals(preferenceString) ? "false" : preferenceString);
            prefs.putSecureValue(getApplicationContext(), "qrScannerversion", String.valueOf(!useOld));
            if (useOld) {
                runOnUiThread(() -> showUseNewQrToast());
            } else {
                runOnUiThread(() -> showUseOldQrToast());
            }
            finish();
        } catch (Exception e) {
        }
    }
    public final void showUseNewQrToast() {
        Toast.makeText(this, getString(R.string.use_new_qr), Toast.LENGTH_SHORT).show();
    }

    public final void showUseOldQrToast(){
        Toast.makeText(this, getString(R.string.use_old_qr), Toast.LENGTH_SHORT).show();
    }
}
