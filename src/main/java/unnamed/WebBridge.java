/*
 * Connects a WebView page to native Android features. Page script calls the @JavascriptInterface
 * methods, which start activities, pickers, sensors, storage writes or network work, and results
 * go back to the page as named events through JsDispatcher.dispatch. Activity results come back
 * through onActivityResult, keyed by request code, and the host must forward them; face
 * verification instead returns through activityLauncher, which replays its result as request 103.
 * The picker calls set callbackId, serverUrl, imageQuality, pickBase64 and pendingImageUri before
 * the chooser opens, and the result handlers read them later, so only one pick can be in flight at
 * a time. Settings, tokens, the integrity verdict and session data live on the shared AppSettings
 * object.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvivel.bcelone.PageActivity;
import com.lanvivel.bcelone.PageExternalActivity;
import com.lanvivel.bcelone.PassBookActivity;
import com.lanvivel.bcelone.QRScannerActivity;
import com.lanvivel.bcelone.R;
import com.lanvivel.bcelone.SpoofingDetectorActivity;
import com.lanvivel.bcelone.UnionPayWebViewActivity;
import com.lanvivel.bcelone.notification.HMSPushService;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.api.entity.safetydetect.SysIntegrityRequest;
import com.huawei.hms.support.api.entity.safetydetect.SysIntegrityResp;
import com.huawei.hms.support.api.safetydetect.SafetyDetect;
import com.huawei.hms.support.api.safetydetect.SafetyDetectClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {
    /**
     * Class.toString() prefixes "class ", so the tag reads "class unnamed.WebBridge".
     */
    public static final String LOG_TAG = WebBridge.class.toString();
    /**
     * May be null; every use below checks it before calling, so a bridge without a host just skips
     * secure-window and login/home callbacks.
     */
    public final BackPressListener hostCallbacks;
    public final WebView webView;
    public final ImageView snapshotView;
    public final AppSettings appState;
    public final FragmentActivity activity;
    public final Fragment fragment;
    public final Context appContext;
    /**
     * Registered in the constructor because AndroidX only accepts registerForActivityResult before
     * the owner reaches the STARTED state; its results go to onFaceResult.
     */
    public final ActivityResultLauncher<Intent> activityLauncher;
    public final SharedPreferences preferences;
    /**
     * Passed on as the "root" extra to the popup pages opened by showPopup and showPopupForResult.
     */
    public final int rootType;

    /**
     * Id the page passes to pickPicture or uploadPicture and gets back in every uploadCompleted
     * event; a newer pick overwrites it, so overlapping picks report under the latest id.
     */
    public String callbackId = "";
    /**
     * Consumed by onActivityResult for request codes 400 and 401 and set back to null there, so
     * each callback receives at most one value.
     */
    public ValueCallback multiUploadCallback, uploadCallback;
    /**
     * FileProvider URI the camera writes to; used when the result intent has no data URI, and
     * uploadDocument compares against it to decide whether to delete the file.
     */
    public Uri pendingImageUri;
    public LocationTracker locationTracker;
    /**
     * Upload target for the request-code-1 path; uploadPicture replaces it with the page-supplied
     * URL.
     */
    public String serverUrl = AppSettings.uploadUrl;
    //Defaul jpeg quality
    public int imageQuality = 60;
    /**
     * Remembers which chooser mode to reopen when the storage permission arrives: true means
     * base64 (request 2), false means upload (request 1).
     */
    public boolean pickBase64 = false;
    /**
     * signBiometric does nothing while this is false; stopBiometric clears it.
     */
    public boolean biometricPending = false;
    public ProximitySensor proximitySensor;
    /**
     * Only hideNotification in this class sets it.
     */
    public boolean notificationHidden = false;
    /**
     * Regex character class used with replaceAll to turn path separators and characters illegal in
     * file names into "_", e.g. "a/b:c.png" becomes "a_b_c.png".
     */
    public String invalidFileNameChars = "[/\\\\:*?\"<>|]";

    /**
     * Activity-hosted bridge: fragment is null, so launches and result registration go through the
     * activity.
     */
    public WebBridge(FragmentActivity act, WebView wv, ImageView imageView, AppSettings state, int root, BackPressListener hostCb, Context ap) {
        this(null, act, wv, imageView, state, root, hostCb, ap);
    }

    /**
     * Takes the activity from the fragment, so the fragment must already be attached when the
     * bridge is built, or activity ends up null.
     */
    public WebBridge(Fragment frag, WebView wv, ImageView imageView, AppSettings state, int root, BackPressListener hostCb, Context ap) {
        this(frag, frag.getActivity(), wv, imageView, state, root, hostCb, ap);
    }

    /**
     * Main constructor; both shorter forms delegate here.
     */
    public WebBridge(Fragment frag, FragmentActivity act, WebView wv, ImageView imageView, AppSettings state, int root, BackPressListener hostCb, Context ap) {
        fragment = frag;
        activity = act;
        webView = wv;
        snapshotView = imageView;
        rootType = root;
        appState = state;
        hostCallbacks = hostCb;
        appContext = ap;

        // The tracker is started here only on API 33+ with both location grants; otherwise
        // locationTracker stays null until getLocation creates it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(ap, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ap, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationTracker = new LocationTracker(ap);
                locationTracker.requestLocation();
            }
        }

        // Whichever of fragment or activity is present owns the registration, so results follow
        // that lifecycle; onFaceResult always replays them as request 103 with RESULT_OK.
        activityLauncher = (fragment != null ? fragment : activity).registerForActivityResult(new IntentResultContract(), result ->
                onFaceResult(result));
        preferences = PreferenceManager.getDefaultSharedPreferences(ap);
    }

    /**
     * Returns public Pictures/AppImages, creating it if needed; when mkdirs fails it falls back to
     * Pictures itself, so callers always get a directory but not always the subfolder.
     */
    public static File getImagesDir() {
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imagesDir = new File(pictureDir, "AppImages");
        if (!imagesDir.exists()) {
            if (!imagesDir.mkdirs()) {
                Log.e("SavePicture", "Directory can not create:AppImages");
                return pictureDir;
            }
        }
        return imagesDir;
    }

    /**
     * Same pattern as getImagesDir for Documents/AppFiles, falling back to Documents when the
     * subfolder can't be created.
     */
    public static File getDocumentsDir() {
        File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File appFilesDir = new File(documentsDir, "AppFiles");
        if (!appFilesDir.exists()) {
            if (!appFilesDir.mkdirs()) {
                Log.e("SavePicture", "Directory can not create:AppFiles");
                return documentsDir;
            }
        }
        return appFilesDir;
    }

    public static File getImageFile(String name) {
        return new File(getImagesDir(), name);
    }

    /**
     * Expects a zero-based month, as DatePickerDialog does; showDatePicker converts page input
     * before calling.
     */
    public final void showDatePickerDialog(int year, int month, int day) {
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(activity,
                        dateSetListener,
                        year, month, day);
        datePickerDialog.show();
    }

    /**
     * Single listener shared by every dialog this bridge opens; it hops to the UI thread before
     * dispatching.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    activity.runOnUiThread(() -> notifyDateReceived(view));
                }

                public final void notifyDateReceived(DatePicker view) {
                    // Reads the values back from the picker and adds 1 to the month, so the page
                    // gets a 1-based month: index 2 is sent as 3.
                    JsDispatcher.dispatch(webView, "dateReceived", view.getYear(), view.getMonth() + 1, view.getDayOfMonth());
                }
            };

    /**
     * Tests whether the argument occurs inside each literal list, so it matches bare extensions:
     * "jpg" is found in ".jpeg,.jpg" and gives image/jpeg, and "tif" gives image/tiff. A full name
     * such as "photo.png" is not inside any literal, so it goes to lookupMimeType.
     */
    public final String getMimeType(String fileName) {
        if (".avif".contains(fileName)) {
            return "image/avif";
        } else if (".bmp".contains(fileName)) {
            return "image/bmp";
        } else if (".gif".contains(fileName)) {
            return "image/gif";
        } else if (".jpeg,.jpg".contains(fileName)) {
            return "image/jpeg";
        } else if (".png".contains(fileName)) {
            return "image/png";
        } else if (".svg".contains(fileName)) {
            return "image/svg+xml";
        } else if (".tif,.tiff".contains(fileName)) {
            return "image/tiff";
        } else if (".ico".contains(fileName)) {
            return "image/vnd.microsoft.icon";
        } else if (".webp".contains(fileName)) {
            return "image/webp";
        } else {
            return lookupMimeType(fileName);
        }
    }

    /**
     * Takes the text after the last dot; with no dot, lastIndexOf gives -1 and +1 gives 0, so the
     * whole string is looked up. An unknown extension yields "", which callers treat as
     * unsupported.
     */
    public final String lookupMimeType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mime = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (mime != null) {
            return mime;
        }
        return "";
    }

    //region Camera Dialog
    public final void openPhotoPicker() {
        // Upload mode: the chooser result arrives as request 1 and is sent to serverUrl.
        launchCameraChooser(false);
    }

    /**
     * Stops early while storage permission is missing; onRequestPermissionsResult calls this again
     * with pickBase64 once it is granted. Builds a timestamped JPEG path in the app-specific
     * Pictures directory, exposes it through FileProvider, and opens a chooser with gallery pick
     * as the main option and every camera app as an extra. Request code 2 returns base64 and 1
     * uploads.
     */
    public final void launchCameraChooser(boolean returnBase64) {
        if (!PermissionHelper.checkStorage(activity, PermissionHelper.STORAGE_PICK)) {
            return;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File imageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoFile = new File(imageDir, timeStamp + ".jpg");

        // Make sure the parent directory exists and get a shareable URI for the output file
        try {
            // getUriForFile throws IllegalArgumentException when the path is outside the
            // provider's configured roots, which is why only that exception is caught.
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // Authority is the package name plus ".fileprovider" and must match the provider
            // declared in the manifest.
            String authority = activity.getApplicationContext().getPackageName() + ".fileprovider";
            pendingImageUri = FileProvider.getUriForFile(activity, authority, photoFile);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Failed to create file URI", e);
            Toast.makeText(activity, "Failed to create image file", Toast.LENGTH_SHORT).show();
            return;
        }

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);

        // Each capture app gets its own explicit copy of the intent, so the write/read grant flags
        // go with an intent aimed at that app; EXTRA_INITIAL_INTENTS lists them next to the
        // gallery entry.
        List<ResolveInfo> listCam = activity.getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        // These codes select the handling branch in onActivityResult.
        int requestCode = returnBase64 ? 2 : 1;
        if (fragment != null) {
            fragment.startActivityForResult(chooserIntent, requestCode);
        } else {
            activity.startActivityForResult(chooserIntent, requestCode);
        }
    }

    /**
     * Decodes the full bitmap, reads EXIF orientation, rotates for 90/180/270, then
     * JPEG-compresses at quality 0–100 and recycles the bitmap. Any failure, including an
     * out-of-range quality, returns an empty array, so callers upload or encode zero bytes instead
     * of throwing. Mirrored EXIF orientations fall through with no rotation.
     */
    public final byte[] getImageByte(Uri uri, int quality) {
        try {
            Bitmap bitmap = android.provider.MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            int rotationDegrees = 0;
            int orientation;
            // A second stream is opened for EXIF because getBitmap read its own stream to the end.
            try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
                ExifInterface exifReader = new ExifInterface(inputStream);

                orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
            }
            if (rotationDegrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationDegrees);
                // Rotation with filtering produces a new bitmap; a 90° turn swaps width and
                // height, e.g. 4000×3000 becomes 3000×4000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byte[] byteArray = stream.toByteArray();
            bitmap.recycle();
            return byteArray;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getImageByte exception", e);
        }
        return new byte[0];
    }

    /**
     * The host must forward its results here. Each request code has its own branch and page event;
     * codes that match no branch, and failed results for codes that need RESULT_OK, are dropped
     * silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1: the upload runs on a new thread because it does network I/O; a cancel reports
        // result 0 at once.
        if (requestCode == 1) {
            JSONObject jsonResult = new JSONObject();
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the picked URI in data; a camera given EXTRA_OUTPUT
                    // often returns no data, so the pre-made file URI is used instead.
                    Uri imageUri = (data != null && data.getData() != null) ? data.getData() : pendingImageUri;
                    new Thread(() -> uploadImage(imageUri, jsonResult)).start();
                } else {
                    jsonResult.put("result", 0);
                    // JSONObject.put with a null value removes the key, so on cancel the page sees
                    // {"result":0} with no filename.
                    jsonResult.put("filename", null);
                    JsDispatcher.dispatch(webView, "uploadCompleted", jsonResult, callbackId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    jsonResult.put("result", 99);
                    jsonResult.put("message", e.getMessage());
                    JsDispatcher.dispatch(webView, "uploadCompleted", jsonResult, callbackId);
                } catch (JSONException ignored) {
                }
            }
        } else if (requestCode == 2) {
            // Request 2: the image is compressed and encoded on the calling thread; Base64.DEFAULT
            // inserts line breaks, which the page must tolerate.
            JSONObject jsonResult = new JSONObject();
            try {
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = (data != null && data.getData() != null) ? data.getData() : pendingImageUri;
                    byte[] imageData = getImageByte(imageUri, imageQuality);
                    String base64 = Base64.encodeToString(imageData, Base64.DEFAULT);
                    jsonResult.put("result", 0);
                    jsonResult.put("base64", base64);
                    JsDispatcher.dispatch(webView, "uploadCompleted", jsonResult, callbackId);
                } else {
                    // Cancel also reports result 0, and the null base64 drops the key, so the page
                    // tells a cancel by the missing base64.
                    jsonResult.put("result", 0);
                    jsonResult.put("base64", null);
                    JsDispatcher.dispatch(webView, "uploadCompleted", jsonResult, callbackId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    jsonResult.put("result", 99);
                    jsonResult.put("message", e.getMessage());
                    JsDispatcher.dispatch(webView, "uploadCompleted", jsonResult, callbackId);
                } catch (JSONException ignored) {
                }
            }
        } else if (requestCode == 123) {
            // Request 123 uploads on a background thread; a cancel sends nothing.
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = (data != null && data.getData() != null) ? data.getData() : pendingImageUri;
                try {
                    new Thread(() -> uploadDocument(imageUri)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Request 100 passes the signature extras to the page unchanged.
            JsDispatcher.dispatch(webView, "signatureReceived", data.getStringExtra("data"), data.getStringExtra("biometric64"));
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // Request 102 comes from the scanner started by readBarcode.
            JsDispatcher.dispatch(webView, "barcodeReceived", data.getStringExtra("trace"), data.getStringExtra("barcode"));
        } else if (requestCode == 103) {
            // Request 103 is face verification. faceData and spoofFace are read from secure
            // storage and deleted right away, so each stored value is delivered at most once. A
            // missing correctScore counts as 0.0. With RESULT_OK, 0.82 passes the 0.7 threshold
            // and sends faceData; 0.65 sends faceAttacked (when spoofFace is non-empty) and then
            // faceReceived with null.
            if (data != null) {
                String faceData = appState.getSecureValue(appContext, "faceData");
                appState.removeSecureValue(appContext, "faceData");
                String spoofFace = appState.getSecureValue(appContext, "spoofFace");
                appState.removeSecureValue(appContext, "spoofFace");
                double correctScore = 0.0;
                if (data.hasExtra("correctScore")) {
                    correctScore = data.getDoubleExtra("correctScore", 0.0);
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (correctScore >= 0.7) {
                        JsDispatcher.dispatch(webView, "faceReceived", faceData);
                    } else {
                        if (!"".equals(spoofFace)) {
                            JsDispatcher.dispatch(webView, "faceAttacked", spoofFace);
                        }
                        JsDispatcher.dispatch(webView, "faceReceived", null);
                    }
                } else {
                    JsDispatcher.dispatch(webView, "faceReceived", null);
                }
            }
        } else if (requestCode == 1000 && data != null) {
            // Request 1000 ignores resultCode, because closePopupWithResult finishes with result
            // code 1000 rather than RESULT_OK.
            JsDispatcher.dispatch(webView, "onPopupResult", data.getStringExtra("callbackid"), data.getStringExtra("result"));
        } else if (requestCode == 1001 && data != null) {
            // A missing "result" extra defaults to 0 and so counts as a successful intercept.
            int unionPayResult = data.getIntExtra("result", 0);
            if (unionPayResult == 0) {
                JsDispatcher.dispatch(webView, "frontPayUrlIntercepted", data.getStringExtra("url"));
            } else {
                JsDispatcher.dispatch(webView, "unionPayWebViewError", data.getStringExtra("message"));
            }
        } else if (requestCode == 321) {
            // Request 321: with RESULT_OK and a coordinate extra, that value is sent; RESULT_OK
            // without the extra means "wait" and nothing is sent now; RESULT_OK with null data
            // sends ""; any other result sends the last coordinate stored in AppSettings.
            String location = "";
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("coordinate")) {
                        location = data.getStringExtra("coordinate");
                    } else {
                        location = "wait";
                    }
                }
            } else {
                location = AppSettings.getInstance(appContext).coordinate;
            }

            if (!"wait".equals(location)) {
                String finalLocation = location;
                try {
                    new Thread(() -> sendCoordinate(finalLocation)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 322 && resultCode == Activity.RESULT_CANCELED) {
            // Request 322 reports only cancellation, appending a note to the last known
            // coordinate.
            String location = AppSettings.getInstance(appContext).coordinate + ", user not turn on location service";
            try {
                JsDispatcher.dispatch(webView, "coordinateReceived", location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } //Upload multi file
        else if (requestCode == 400) {
            // Request 400: null data gives the callback an empty array; data with neither a URI
            // nor clip items passes null. The callback is cleared afterwards in both cases.
            if (multiUploadCallback == null) return;
            if (data == null) {
                // If there is no data, then the user didn't select a file (e.g., they pressed back)
                multiUploadCallback.onReceiveValue(new Uri[0]);
            } else {
                // If there is data, the user selected one or more files
                Uri[] results = null;
                if (data.getData() != null) {
                    // Single file was selected
                    results = new Uri[]{data.getData()};
                } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    // Multiple files were selected
                    int count = data.getClipData().getItemCount();
                    results = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                }
                multiUploadCallback.onReceiveValue(results);
            }
            multiUploadCallback = null;
        } else if (requestCode == 401) {
            // Request 401 passes the single URI on success and null on cancel or missing data.
            if (uploadCallback == null) return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Get the single file Uri
                result = data.getData();
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Returns true when the grant was handled. A camera result is absorbed with no follow-up; a
     * storage grant reopens the chooser in the remembered mode; contacts read the address book; a
     * location grant reloads the page; a GPS grant starts updates at "30.00". Anything else
     * returns whether it was a microphone result.
     */
    public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (PermissionHelper.isCameraResult(requestCode, grantResults)) {
            return true;
        }
        if (PermissionHelper.isStorageGranted(requestCode, grantResults)) {
            launchCameraChooser(pickBase64);
        } else if (PermissionHelper.isContactsGranted(requestCode, grantResults)) {
            readContacts();
        } else if (PermissionHelper.isLocationGranted(requestCode, grantResults)) {
            webView.reload();
        } else if (PermissionHelper.isGpsGranted(requestCode, grantResults)) {
            requestLocationUpdates("30.00");
        } else {
            return PermissionHelper.isMicResult(requestCode, grantResults);
        }
        return true;
    }

    //endregion

    //region Handle Stuff
    public final void sendCoordinate(String location) {
        JsDispatcher.dispatch(webView, "coordinateReceived", location);
    }

    public final void sendSignature(String signature, String biometric64) {
        JsDispatcher.dispatch(webView, "signatureReceived", signature, biometric64);
    }

    /**
     * Request-123 path: it always uses quality 60 and AppSettings.uploadUrl rather than serverUrl,
     * and it dispatches the bare filename, which stays null after any failure, instead of a JSON
     * object.
     */
    public final void uploadDocument(Uri imageUri) {
        String fileName = null;
        byte[] data;
        String result = "";
        try {
            data = getImageByte(imageUri, 60);
            result = HttpUtils.upload(AppSettings.uploadUrl, data);
            try {
                JSONObject jsonObject = new JSONObject(result);
                fileName = jsonObject.getString("filename");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsDispatcher.dispatch(webView, "uploadCompleted", fileName, callbackId);
        //Remove the camera's temp file; a picture picked from the gallery stays
        if (imageUri.equals(pendingImageUri)) {
            activity.getContentResolver().delete(imageUri, null, null);
        }
    }

    /**
     * Runs off the UI thread. The server reply is expected as {"result":n,...}: 0 copies
     * "filename" and anything else copies "message". Locally caused failures use 99: an empty body
     * gives "Empty response from server", unparsable JSON gives "Invalid JSON response: …", and
     * any other exception gives its message. The filled jsonObject is always dispatched once.
     */
    public final void uploadImage(Uri imageUri, JSONObject jsonObject) {
        try {
            byte[] data = getImageByte(imageUri, imageQuality);
            String result = HttpUtils.upload(serverUrl, data);
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject response = new JSONObject(result);
                    jsonObject.put("result", response.getInt("result"));
                    if (response.getInt("result") == 0) {
                        jsonObject.put("filename", response.getString("filename"));
                    } else {
                        jsonObject.put("message", response.getString("message"));
                    }
                } catch (JSONException e) {
                    jsonObject.put("result", 99);
                    jsonObject.put("message", "Invalid JSON response: " + e.getMessage());
                }
            } else {
                jsonObject.put("result", 99);
                jsonObject.put("message", "Empty response from server");
            }
            JsDispatcher.dispatch(webView, "uploadCompleted", jsonObject, callbackId);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("result", 99);
                jsonObject.put("message", e.getMessage());
                JsDispatcher.dispatch(webView, "uploadCompleted", jsonObject, callbackId);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Called on the UI thread through enableSecureWindow; a null host makes it a no-op.
     */
    public final void enableSecureHost() {
        if (hostCallbacks != null) {
            hostCallbacks.enableSecure();
        }
    }

    public final void disableSecureHost() {
        if (hostCallbacks != null) {
            hostCallbacks.disableSecure();
        }
    }

    public final void recreateActivity() {
        activity.recreate();
    }

    public void onBack() {
        JsDispatcher.dispatch(webView, "onBack");
    }

    /**
     * Paints the WebView's current frame into a bitmap of the view's size and shows it on
     * snapshotView over the page, hiding later redraws until hideSnapshot. It must run on the main
     * thread, and a zero-sized WebView makes createBitmap throw.
     */
    public final void showSnapshot() {
        final Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        snapshotView.setImageBitmap(bitmap);
        snapshotView.setVisibility(View.VISIBLE);
    }

    public final void hideSnapshot() {
        snapshotView.setVisibility(View.GONE);
    }

    /**
     * Clears the cached verdict so the next empty-nonce check asks the service again. The page is
     * told, with a null verdict, only when it supplied its own nonce.
     */
    public final void onSysIntegrityError(String nonce, Exception e) {
        appState.integrityResult = null;
        if (!"".equals(nonce)) {
            JsDispatcher.dispatch(webView, "checkAppResult", nonce, appState.integrityResult);
        }
    }

    /**
     * Caches the verdict on appState for checkApp and sendMessage; the page gets an event only for
     * a caller-supplied nonce.
     */
    public final void onSysIntegrityResult(String nonce, SysIntegrityResp sysIntegrityResp) {
        appState.integrityResult = sysIntegrityResp.getResult();
        if (!"".equals(nonce)) {
            JsDispatcher.dispatch(webView, "checkAppResult", nonce, appState.integrityResult);
        }
    }

    /**
     * Produces 64 lowercase hex characters from 32 random bytes; %x treats a byte argument as
     * unsigned, so the byte -1 prints as "ff" and every byte gives exactly two characters.
     */
    public String generateNonce() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            nonce.append(String.format("%02x", bytes[i]));
        }
        return nonce.toString();
    }

    /**
     * Width and height are already in pixels. The WebView is restored to its original layout size
     * right after drawing, then the JPEG is sent base64-encoded as screenCaptured, or false on an
     * IOException.
     */
    public final void sendScreenCapture(int width, int height, int originalWidth, int originalHeight, int quality) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        webView.setLayoutParams(new FrameLayout.LayoutParams(originalWidth, originalHeight));
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            String base64Data = android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT);
            byteArrayOutputStream.close();
            JsDispatcher.dispatch(webView, "screenCaptured", base64Data);
        } catch (IOException e) {
            e.printStackTrace();
            JsDispatcher.dispatch(webView, "screenCaptured", false);
        }
    }

    /**
     * The page gives the size in dp, which is scaled by display density: 360×640 at density 3.0
     * becomes 1080×1920 pixels. The original size is saved before resizing so sendScreenCapture
     * can restore it after wait milliseconds.
     */
    public final void scheduleCapture(int w, int h, Handler handler, int quality, int wait) {
        int originalWidth = webView.getWidth();
        int originalHeight = webView.getHeight();
        float density = webView.getResources().getDisplayMetrics().density;
        int captureWidth = (int) (w * density);
        int captureHeight = (int) (h * density);
        // Resize the view to the requested size, then capture and restore it after the delay
        webView.setLayoutParams(new FrameLayout.LayoutParams(captureWidth, captureHeight));
        handler.postDelayed(() -> sendScreenCapture(captureWidth, captureHeight, originalWidth, originalHeight, quality), wait);
    }

    /**
     * The biometric callback may arrive off the UI thread, so the dispatch is posted to it.
     */
    public final void runSignatureCallback(String data, String biometric64) {
        activity.runOnUiThread(() -> sendSignature(data, biometric64));
    }

    /**
     * With no biometric key, signatureReceived is sent with no arguments so the page stops
     * waiting.
     */
    public final void requestSignature(String data) {
        if (BiometricHelper.isKeyReady()) {
            verifyBiometric(data);
        } else {
            JsDispatcher.dispatch(webView, "signatureReceived");
        }
    }

    /**
     * Prompt texts are localized to appState.language; on success BiometricHelper hands the data
     * and biometric value to runSignatureCallback.
     */
    public final void verifyBiometric(String data) {
        BiometricHelper.authenticate(
                activity,
                data,
                this::runSignatureCallback,
                AppSettings.getLocalizedString(R.string.verify_yourself_with_biometric, activity, appState.language),
                AppSettings.getLocalizedString(R.string.verify_fingerprint, activity, appState.language));
    }

    public void stopBiometric() {
        BiometricHelper.cancel();
        biometricPending = false;
    }

    /**
     * Every launcher result is reported as RESULT_OK, so the 103 branch decides on correctScore
     * alone.
     */
    public final void onFaceResult(Intent data) {
        onActivityResult(103, Activity.RESULT_OK, data);
    }

    /**
     * Queries every phone-number row, so a contact with two numbers gives two entries. A row that
     * fails is skipped, a missing column stops the loop but still sends the entries gathered so
     * far, and a null cursor sends nothing. The page gets the array as a JSON string in
     * contactsCallback.
     */
    public final void readContacts() {
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            JSONArray jsonArray = new JSONArray();
            while (cursor.moveToNext()) {
                try {
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    if (nameIndex == -1 || numberIndex == -1) {
                        break; // Invalid columns
                    }

                    JSONObject obj = new JSONObject();
                    String displayName = cursor.getString(nameIndex);
                    String number = cursor.getString(numberIndex);
                    // Extract the name.
                    obj.put("name", displayName);
                    // Extract the phone number.
                    obj.put("phone", number);
                    jsonArray.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            JsDispatcher.dispatch(webView, "contactsCallback", jsonArray.toString());
        }

    }

    /**
     * Always writes PNG whatever the file's extension (PNG ignores the quality value) and returns
     * compress's result, or false on an I/O error. A null bitmap throws instead, and the callers
     * catch that.
     */
    public boolean saveBitmapAsPng(File file, Bitmap bitmap) {
        boolean fileCreated = false;
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fileCreated = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Log.e("SavePicture", String.format("%s", e.getMessage()), e);
        }
        return fileCreated;
    }

    /**
     * On Android Q and later, inserts a MediaStore row under Pictures/AppImages marked pending,
     * copies the file's bytes into it, then clears the pending flag; a failed copy deletes the row
     * and returns null, and a failed insert skips the copy. Earlier versions scan the existing
     * file and insert a row pointing at its absolute path. Both paths then broadcast a scan
     * request for the resulting URI.
     */
    public Uri saveImageToGallery(Context context, File sourceFile, String mimeType, String fileName, String description) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "AppImages");
            // While IS_PENDING is 1, other apps don't see the item, so a half-written image never
            // appears in galleries.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (imageUri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(imageUri);
                     InputStream inputStream = new FileInputStream(sourceFile)) {

                    // 1 KB buffer copy; read returns -1 at the end, which ends the loop.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    Log.e("Gallery", "Error copying file: " + e.getMessage());
                    // Clean up if copy failed
                    resolver.delete(imageUri, null, null);
                    return null;
                }

                // Mark the file as no longer pending
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(imageUri, values, null, null);
            }
        } else {
            MediaScannerConnection.scanFile(context,
                    new String[]{sourceFile.toString()},
                    new String[]{mimeType},
                    (path, uri) -> {
                        Log.i("Gallery", "Scanned " + path + ":");
                        Log.i("Gallery", "-> uri=" + uri);
                    });

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "App Image");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // MediaStore keeps DATE_ADDED in seconds and DATE_TAKEN in milliseconds, hence the two
            // different values.
            long currentTime = System.currentTimeMillis() / 1000;
            values.put(MediaStore.Images.Media.DATE_ADDED, currentTime);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATA, sourceFile.getAbsolutePath());
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        Intent broadcastIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", imageUri);
        context.sendBroadcast(broadcastIntent);
        return imageUri;
    }

    /**
     * Removes everything up to the first comma, so a data URL "data:application/pdf;base64,AAAA"
     * keeps only "AAAA", then decodes and writes the raw bytes. Bad base64 makes Base64.decode
     * throw IllegalArgumentException, and that and I/O errors both return false.
     */
    public boolean savePdf(File file, String fileName, String base64Data) {
        try {
            // Remove data:application/pdf;base64, if present
            String base64 = base64Data.contains(",") ?
                    base64Data.substring(base64Data.indexOf(",") + 1) : base64Data;

            byte[] pdfBytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(pdfBytes);
            fos.close();

            return true;

        } catch (IOException e) {
            Log.e("PDF_WRITER", "Error saving PDF: " + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Log.e("PDF_WRITER", "Invalid base64 data: " + e.getMessage());
            return false;
        }
    }

    /// Methods

    @JavascriptInterface
    public String checkApp(String nonce) {
        // With an empty nonce and a cached verdict, returns the cache at once. Otherwise it asks
        // SafetyDetect for a system integrity verdict and blocks the calling bridge thread in
        // Tasks.await until the reply comes. Success refreshes appState.integrityResult; failure
        // logs, returns null and keeps the previous cache.
        try {
            if ("".equals(nonce) && appState.integrityResult != null) {
                return appState.integrityResult;
            }
            SafetyDetectClient client = SafetyDetect.getClient(activity);
            if ("".equals(nonce)) {
                nonce = generateNonce();
            }
            byte[] nonceBytes = nonce.getBytes();
            SysIntegrityRequest request = new SysIntegrityRequest();
            request.setAppId("YOUR_APP_ID");
            request.setNonce(nonceBytes);
            request.setAlg("PS256");
            Task<SysIntegrityResp> task = client.sysIntegrity(request);
            SysIntegrityResp sysIntegrityResp = Tasks.await(task);
            appState.integrityResult = sysIntegrityResp.getResult();
            return appState.integrityResult;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Non-blocking form of checkApp: the result goes through onSysIntegrityResult or
     * onSysIntegrityError with the original nonce, so an empty-nonce request only refreshes the
     * cache and sends no event.
     */
    @JavascriptInterface
    public void checkAppCallback(String nonce) {
        if ("".equals(nonce) && appState.integrityResult != null) {
            return;
        }
        SafetyDetectClient client = SafetyDetect.getClient(activity);
        //Request app integrity, include used alg
        byte[] nonceBytes = "".equals(nonce) ? generateNonce().getBytes() : nonce.getBytes();
        SysIntegrityRequest request = new SysIntegrityRequest();
        request.setAppId("YOUR_APP_ID");
        request.setNonce(nonceBytes);
        request.setAlg("PS256");
        Task<SysIntegrityResp> task = client.sysIntegrity(request);
        task.addOnSuccessListener(response -> onSysIntegrityResult(nonce, response));
        task.addOnFailureListener(e -> onSysIntegrityError(nonce, e));
    }

    /**
     * The string "true" routes to AppSettings' secure storage; any other value, including null,
     * writes to the default SharedPreferences.
     */
    @JavascriptInterface
    public void setSetting(String name, String value, String isAppSetting) {
        if ("true".equals(isAppSetting)) {
            appState.putSecureValue(appContext, name, value);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(name, value);
            editor.apply();
        }
    }

    /**
     * A missing key in the default preferences yields "".
     */
    @JavascriptInterface
    public String getSetting(String name, String isAppSetting) {
        if ("true".equals(isAppSetting)) {
            return appState.getSecureValue(appContext, name);
        } else {
            return preferences.getString(name, "");
        }
    }

    /**
     * Removes the key from the same store setSetting would have chosen for this flag.
     */
    @JavascriptInterface
    public void removeSetting(String name, String value, String isAppSetting) {
        if ("true".equals(isAppSetting)) {
            appState.removeSecureValue(appContext, name);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(name);
            editor.apply();
        }
    }

    /**
     * In-memory cache keyed by request text, created on first use. When response isn't a JSON
     * object the parse throws: a new key is left holding the empty placeholder and an existing key
     * keeps its old value.
     */
    @JavascriptInterface
    public void saveData(String request, String response) {
        try {
            if (appState.dataCache == null) {
                appState.dataCache = new JSONObject();
            }
            if (!appState.dataCache.has(request)) {
                appState.dataCache.put(request, new JSONObject());
            }
            appState.dataCache.put(request, new JSONObject(response));
        } catch (Exception ex) {
            Log.e(LOG_TAG, "saveData", ex);
        }
    }

    /**
     * Returns "{}" when the key is absent or the lookup fails, so the page can always parse the
     * result.
     */
    @JavascriptInterface
    public String loadData(String request) {
        try {
            if (appState.dataCache != null && appState.dataCache.has(request)) {
                return appState.dataCache.getJSONObject(request).toString();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "loadData", ex);
        }
        return "{}";
    }

    /**
     * Waits for any pending session task on ConnectionTask so a session key being fetched is ready
     * before it is read; this blocks the bridge thread. Returns "" when there is no key or the
     * wait fails.
     */
    @JavascriptInterface
    public String getSessionKey() {
        try {
            Future sessionTask = ConnectionTask.sessionFuture;
            if (sessionTask != null) {
                sessionTask.get();
            }
            if (appState.sessionKey != null) {
                return appState.sessionKey;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "getSessionKey", ex);
        }
        return "";
    }

    @JavascriptInterface
    public void logout() {
        appState.logout(activity);
    }

    /**
     * Ignored unless biometricPending is set; the signing work runs through BackgroundRunner, not
     * on the bridge thread.
     */
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.N)
    public void signBiometric(String message) {
        if (!biometricPending) {
            return;
        }
        BackgroundRunner.run(() -> requestSignature(message));
    }

    /**
     * The secure value "qrScannerversion" picks old or new scanner mode, with "" or an unreadable
     * value meaning false. The fragment route goes through WebFragment.launchForResult, while the
     * activity route uses request 102, which onActivityResult turns into barcodeReceived.
     */
    @JavascriptInterface
    public void readBarcode(String trace, String logoUrl, String percent) {
        // Default false (use new scanner)
        boolean useOldScanner = false;

        try {
            String value = appState.getSecureValue(
                    (activity == null ? fragment.getActivity() : activity).getApplicationContext(),
                    "qrScannerversion");

            // If here empty or "false", treat as false (new scanner)
            useOldScanner = Boolean.parseBoolean("".equals(value) ? "false" : value);
        } catch (Exception ex) {
            // Default to new scanner
            useOldScanner = false;
        }

        try {
            if (useOldScanner) {
                //Use the old version
                if (fragment != null) {
                    Intent barcodeIntent = new Intent(fragment.getActivity(), QRScannerActivity.class);
                    barcodeIntent.putExtra("trace", trace);
                    barcodeIntent.putExtra("logoUrl", logoUrl);
                    // percent must be numeric, e.g. "0.2" becomes 0.2f; anything else throws
                    // NumberFormatException and goes to the fallback below.
                    barcodeIntent.putExtra("logoHeightPercent", Float.parseFloat(percent));
                    ((WebFragment) fragment).launchForResult(barcodeIntent);
                } else if (activity != null) {
                    Intent barcodeIntent = new Intent(activity, QRScannerActivity.class);
                    barcodeIntent.putExtra("trace", trace);
                    barcodeIntent.putExtra("logoUrl", logoUrl);
                    barcodeIntent.putExtra("logoHeightPercent", Float.parseFloat(percent));
                    activity.startActivityForResult(barcodeIntent, 102);
                }
            } else {
                //Use the new version
                if (fragment != null) {
                    Intent barcodeIntent = new Intent(fragment.getActivity(), QRScannerActivity.class);
                    barcodeIntent.putExtra("trace", trace);
                    barcodeIntent.putExtra("logoUrl", logoUrl);
                    barcodeIntent.putExtra("logoHeightPercent", Float.parseFloat(percent));
                    ((WebFragment) fragment).launchForResult(barcodeIntent);
                } else if (activity != null) {
                    Intent barcodeIntent = new Intent(activity, QRScannerActivity.class);
                    barcodeIntent.putExtra("trace", trace);
                    barcodeIntent.putExtra("logoUrl", logoUrl);
                    barcodeIntent.putExtra("logoHeightPercent", Float.parseFloat(percent));
                    activity.startActivityForResult(barcodeIntent, 102);
                }
            }
        } catch (Exception ex) {
            // Fallback after any launch failure: stores "true" for the scanner setting and starts
            // the scanner with only the trace, without logo extras.
            appState.putSecureValue(appContext, "qrScannerversion", "true");
            if (fragment != null) {
                Intent barcodeIntent = new Intent(fragment.getActivity(), QRScannerActivity.class);
                barcodeIntent.putExtra("trace", trace);
                ((WebFragment) fragment).launchForResult(barcodeIntent);
            } else if (activity != null) {
                Intent barcodeIntent = new Intent(activity, QRScannerActivity.class);
                barcodeIntent.putExtra("trace", trace);
                activity.startActivityForResult(barcodeIntent, 102);
            }
        }
    }

    @JavascriptInterface
    public void captureScreen(int w, int h, int quality, int wait) {
        // JavaScript interface calls arrive on a background thread, so view work is posted to the
        // main looper; the same handler is passed on for the delayed capture.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> scheduleCapture(w, h, handler, quality, wait));
    }

    @JavascriptInterface
    public void openLink(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void getContacts() {
        // If the permission isn't held, nothing is read now; onRequestPermissionsResult calls
        // readContacts once the contacts grant arrives.
        if (PermissionHelper.checkContacts(activity)) {
            readContacts();
        }
    }

    @JavascriptInterface
    public void showPopupForResult(String page, String param, String callback) {
        Log.i("WebFragment", page);
        // The popup's result comes back as request 1000 and reaches the page as onPopupResult with
        // this callback id.
        Intent pageIntent =
                new Intent(activity, PageActivity.class)
                        .putExtra("root", rootType)
                        .putExtra("pagename", page)
                        .putExtra("param", param)
                        .putExtra("callbackid", callback);
        if (fragment != null) {
            fragment.startActivityForResult(pageIntent, 1000);
        } else {
            activity.startActivityForResult(pageIntent, 1000);
        }
    }

    @JavascriptInterface
    public void showPopupLandscape(String page, String param) {
        Log.i("WebFragment", page);
        Intent pageIntent =
                new Intent(activity, PassBookActivity.class)
                        .putExtra("pagename", page)
                        .putExtra("param", param);
        activity.startActivity(pageIntent);
    }

    /**
     * The action string comes from the page. NEW_TASK is required because the activity is started
     * from the application context, and a failure such as no matching activity is only logged.
     */
    @JavascriptInterface
    public void openSettings(String action) {
        try {
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @JavascriptInterface
    public void logoutAndExitApp() {
        AppSettings.logoutAndExit(activity);
    }

    /**
     * "n" and "a" select alternate endpoints and anything else the default. The choice is saved,
     * then the user is logged out so the next session starts against the new server.
     */
    @JavascriptInterface
    public void setServer(String server) {
        String endPoint = "https://api.example:8083/";
        if ("n".equals(server))
            endPoint = "https://203.0.113.10/";
        else if ("a".equals(server))
            endPoint = "https://203.0.113.11/";
        appState.setServerUrl(endPoint);
        appState.save(activity.getApplicationContext());
        appState.logout(activity);
    }

    @JavascriptInterface
    public void getAudioPermission() {
        PermissionHelper.requestAudio(activity);
    }

    @JavascriptInterface
    public String getClientData() {
        // Snapshot of appState for the page; instanceid repeats deviceId. JSONObject.put drops
        // keys whose value is null, so unset fields are missing rather than null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", appState.version);
            jsonObject.put("deviceid", appState.deviceId);
            jsonObject.put("versioncode", appState.versionCode);
            jsonObject.put("instanceid", appState.deviceId);
            jsonObject.put("pushid", appState.pushId);
            jsonObject.put("devicetype", appState.deviceType);
            jsonObject.put("useragent", appState.userAgent);
            jsonObject.put("devicename", appState.deviceName);
            jsonObject.put("coordinate", appState.coordinate);
            jsonObject.put("wifiinfo", appState.wifiInfo);
            jsonObject.put("operatorinfo", appState.operatorInfo);
            jsonObject.put("networktype", appState.networkType);
            jsonObject.put("email", appState.email);
            jsonObject.put("userrememberemail", appState.rememberedEmail);
            jsonObject.put("sessionkey", appState.sessionKey);
            jsonObject.put("biometricemail", appState.biometricEmail);
            jsonObject.put("biometricname", appState.biometricName);
            jsonObject.put("loginversion", appState.loginVersion);
            jsonObject.put("codeversion", appState.codeVersion);
            jsonObject.put("imgversion", appState.imgVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return getClientData();
    }

    @JavascriptInterface
    public void responeUserData(String name, String email) {
        // Empty strings and the literal "null" are ignored for each field; the settings are saved
        // only when at least one argument is non-null.
        if (name != null || email != null) {
            if (name != null && !name.equals("") && !name.equals("null")) {
                appState.biometricName = name;
            }

            if (email != null && !email.equals("") && !email.equals("null")) {
                appState.biometricEmail = email;
            }

            appState.save(activity.getApplicationContext());
        }
    }

    @JavascriptInterface
    public String isBiometricSupported() {
        return BiometricHelper.isSupported(activity);
    }

    @JavascriptInterface
    public void freezeView() {
        // Posted to the main thread because drawing the WebView and changing views must happen
        // there.
        new Handler(Looper.getMainLooper()).post(() -> showSnapshot());
    }

    @JavascriptInterface
    public void pickPicture(String id, String quality) {
        // Base64 mode: the result arrives as request 2. Non-numeric quality such as "abc" falls
        // back to 60; numbers are not clamped, so a value outside 0–100 makes getImageByte return
        // an empty result.
        callbackId = id;
        pickBase64 = true;
        try {
            imageQuality = Integer.parseInt(quality);
        } catch (Exception e) {
            imageQuality = 60;
        }

        if (PermissionHelper.checkStorage(activity, PermissionHelper.STORAGE_PICK)) {
            launchCameraChooser(true);
        }
    }

    @JavascriptInterface
    public void savePicture(String fileName, String data, String category, String description) {
        boolean pictureSaved = true;
        // When activity is null the fragment's activity is used; the same fallback is repeated for
        // each Toast below.
        FragmentActivity act = activity == null ? fragment.getActivity() : activity;
        if (!PermissionHelper.checkStorage(act, 300)) {
            return;
        }

        // The extension is the part after the last dot: "photo.jpg" gives "jpg" and image/jpeg. A
        // name without a dot leaves the extension empty.
        String fileExtension = "";
        if (fileName.contains(".")) {
            String[] arr = fileName.split("\\.");
            if (arr.length > 1) {
                fileExtension = arr[arr.length - 1];
            }
        }
        String mimeType = getMimeType(fileExtension);
        // An unrecognized type ends the call with a toast and pictureSaved false, before anything
        // is written.
        if (mimeType.equals("")) {
            Toast.makeText(activity == null ? fragment.getActivity() : activity, "File type not support", Toast.LENGTH_LONG).show();
            JsDispatcher.dispatch(webView, "pictureSaved", false);
            return;
        }
        try {
            // Content is decoded and always written as PNG, whatever extension the name carries.
            File imageFile = getImageFile(fileName.replaceAll(invalidFileNameChars, "_"));
            byte[] imageData = Base64Util.decode(data);
            Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            pictureSaved = saveBitmapAsPng(imageFile, bm);
            if (!pictureSaved) {
                JsDispatcher.dispatch(webView, "pictureSaved", pictureSaved);
                Toast.makeText(activity == null ? fragment.getActivity() : activity, "Can not save image", Toast.LENGTH_LONG).show();
                return;
            }
            // The gallery display name drops the ".ext" suffix, so "photo.jpg" is listed as
            // "photo".
            saveImageToGallery(activity == null ? fragment.getActivity() : activity, imageFile, mimeType, fileName.replace(String.format(".%s", fileExtension), ""), description);
            Toast.makeText(activity == null ? fragment.getActivity() : activity, "Your image is saved at  AppImages", Toast.LENGTH_LONG).show();
            if (pictureSaved) {
                // On success the page gets back the same base64 data it sent, not a path.
                JsDispatcher.dispatch(webView, "pictureSaved", data);
            }
        } catch (Exception e) {
            Log.e("savePicture", String.format("%s", e.getMessage()), e);
            JsDispatcher.dispatch(webView, "pictureSaved", false);
        }
    }

    @JavascriptInterface
    public void shareUrl(String url, String family) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        activity.startActivity(shareIntent);
    }


    /**
     * PDFs (by MIME type or ".pdf" name) are decoded into Documents/AppFiles; anything else is
     * decoded and re-encoded as PNG into Pictures/AppImages. The saved file is shared through
     * FileProvider with a read grant. Returns true once the chooser is started and false on any
     * failure; the outer catch drops the exception without logging.
     */
    @JavascriptInterface
    public boolean share(String mimeType, String fileName, String base64) {
        File imageFile;
        try {
            if ("application/pdf".equalsIgnoreCase(mimeType) || fileName.endsWith(".pdf")) {
                imageFile = new File(getDocumentsDir() + File.separator + fileName.replaceAll(invalidFileNameChars, "_"));
            } else {
                imageFile = new File(getImagesDir() + File.separator + fileName.replaceAll(invalidFileNameChars, "_"));
            }
            if ("application/pdf".equalsIgnoreCase(mimeType) || fileName.endsWith(".pdf")) {
                if (!savePdf(imageFile, fileName, base64)) {
                    JsDispatcher.dispatch(webView, "pictureSaved", false);
                    Toast.makeText(activity == null ? fragment.getActivity() : activity, "Can not save PDF file", Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                try {
                    byte[] imageData = Base64Util.decode(base64);
                    Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    boolean pictureSaved = saveBitmapAsPng(imageFile, bm);
                    if (!pictureSaved) {
                        JsDispatcher.dispatch(webView, "pictureSaved", false);
                        Toast.makeText(activity == null ? fragment.getActivity() : activity, "Can not save image", Toast.LENGTH_LONG).show();
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            // The full name normally reaches lookupMimeType, e.g. "a.pdf" gives application/pdf;
            // when nothing matches, the caller's mimeType is used.
            String fileMime = getMimeType(fileName);
            if ("".equals(fileMime)) {
                fileMime = mimeType;
            }
            Uri sharedUri = FileProvider.getUriForFile(activity, "com.lanvivel.bcelone.fileprovider", imageFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(fileMime);
            intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fragment != null) {
                fragment.startActivity(Intent.createChooser(intent, null));
            } else {
                activity.startActivity(Intent.createChooser(intent, null));
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public void verifyFace() {
        // Without camera permission nothing launches and the page gets no event.
        if (!PermissionHelper.checkCamera(activity)) {
            return;
        }
        Intent intent = new Intent(appContext, SpoofingDetectorActivity.class);
        intent.putExtra("REQUEST_CODE", 103);
        // Launched through activityLauncher, so the result arrives at onFaceResult rather than
        // through the host's onActivityResult forwarding.
        activityLauncher.launch(intent);
    }

    @JavascriptInterface
    public void verifyFaceWithText(String title, String subTitle) {
        if (!PermissionHelper.checkCamera(activity)) {
            return;
        }
        Intent intent = new Intent(appContext, SpoofingDetectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subTitle);
        intent.putExtra("REQUEST_CODE", 103);
        activityLauncher.launch(intent);
    }

    @JavascriptInterface
    public void unfreezeView(int wait) {
        // wait is in milliseconds; the snapshot stays over the page until then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> hideSnapshot(), wait);
    }

    @JavascriptInterface
    public void openAppInfo(String pname) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI naming pname opens that app's details screen; NEW_TASK is needed
        // because the start uses the application context.
        Uri uri = Uri.fromParts("package", pname, null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @JavascriptInterface
    public void disableSecureWindow() {
        // Posted to the UI thread because window flags can only be changed there.
        if (activity != null) {
            activity.runOnUiThread(() -> disableSecureHost());
        }
    }

    @JavascriptInterface
    public void enableSecureWindow() {
        if (activity != null) {
            activity.runOnUiThread(() -> enableSecureHost());
        }
    }

    @JavascriptInterface
    public void requestLocationUpdates(String accuracy) {
        // Returns when location permission is missing; a later GPS grant calls this again with
        // "30.00". The accuracy string is passed unchanged to LocationHelper.
        if (!PermissionHelper.checkLocation(activity)) {
            return;
        }
        LocationHelper locationHelper = LocationHelper.getInstance(activity, appContext);
        locationHelper.checkSettings(activity, appContext);
        locationHelper.start(this, accuracy);
    }

    @JavascriptInterface
    public String getLocation() {
        // On API 33+ returns JSON at once. The null puts remove their keys, so with no permission
        // or no fix the result is "{}". Without fine permission it asks for coarse and fine
        // location in two separate requests. Below API 33 it starts updates and returns "", and
        // the coordinate arrives later through events.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            JSONObject location = new JSONObject();
            try {
                location.put("latitude", null);
                location.put("longitude", null);
                location.put("accuracy", null);
                location.put("timestamp", null);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionHelper.LOCATION);
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PermissionHelper.LOCATION);
                } else {
                    if (locationTracker == null) {
                        locationTracker = new LocationTracker(appContext);
                    }
                    // The last known location is read right after asking for an update, so it may
                    // come from an earlier fix or be null on first use.
                    locationTracker.requestLocation();
                    Location mLocation = locationTracker.getLastLocation();
                    // No fix may be available yet
                    if (mLocation != null) {
                        location.put("latitude", mLocation.getLatitude());
                        location.put("longitude", mLocation.getLongitude());
                        location.put("accuracy", mLocation.getAccuracy());
                        // Timestamp uses the device's default time zone, e.g. "yyyy-MM-dd
                        // HH:mm:ss" with 24-hour time.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date(mLocation.getTime());
                        String timeStamp = formatter.format(date);
                        location.put("timestamp", timeStamp);
                    }
                }
            } catch (JSONException e) {
                return "";
            }
            return location.toString();
        } else {
            requestLocationUpdates("30.00");
            return "";
        }
    }

    @JavascriptInterface
    public void setLoginData(String loginData) {
        try {
            // Input that isn't a JSON object is swallowed, and the host is not called.
            JSONObject jsonObject = new JSONObject(loginData);
            if (hostCallbacks != null) {
                hostCallbacks.onLoginData(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String loadAuthToken(String tokenName) {
        // Reads from the same secure store as setSetting with "true", but through the activity's
        // base context.
        return appState.getSecureValue(activity.getBaseContext(), tokenName);
    }

    @JavascriptInterface
    public void saveAuthToken(String tokenName, String value) {
        appState.putSecureValue(activity.getBaseContext(), tokenName, value);
    }

    @JavascriptInterface
    public void setLanguage(int language) {
        // Page codes: 0 en, 2 vi, 3 zh, 4 ja; any other value, including 1, selects "lo".
        switch (language) {
            case 2:
                appState.language = "vi";
                break;
            case 3:
                appState.language = "zh";
                break;
            case 4:
                appState.language = "ja";
                break;
            case 0:
                appState.language = "en";
                break;
            default:
                appState.language = "lo";
                break;
        }
        appState.save(activity.getApplicationContext());
        // Recreating the activity reloads its resources, so localized strings use the new
        // language.
        BackgroundRunner.run(() -> recreateActivity());
    }

    @JavascriptInterface
    public void getLocationPermission() {
        PermissionHelper.checkLocation(activity);
    }

    @JavascriptInterface
    public void test(String value) {
        Log.i("TEST", "TEST IS WORKING: " + value);
    }

    @JavascriptInterface
    public void savePicture(String fileName, String data) {
        // Category is the text before the first "-": "bill-123.png" gives "bill"; names without
        // "-" give "".
        String category = "";
        if (fileName.contains("-")) {
            String[] arr = fileName.split("-");
            if (arr.length > 1) {
                category = arr[0];
            }
        }
        savePicture(fileName, data, category, "");
    }

    @JavascriptInterface
    public void uploadPicture(String id, String url, String quality) {
        // Upload mode: the result arrives as request 1 and uploadImage posts to url; quality
        // parsing behaves as in pickPicture.
        callbackId = id;
        serverUrl = url;
        pickBase64 = false;
        try {
            imageQuality = Integer.parseInt(quality);
        } catch (Exception e) {
            imageQuality = 60;
        }

        if (PermissionHelper.checkStorage(activity, PermissionHelper.STORAGE_PICK)) {
            openPhotoPicker();
        }
    }

    @JavascriptInterface
    public String getAccessibilityApps() {
        // Returns the colon-separated component names of enabled accessibility services, or null
        // when the setting has never been set.
        return Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    }

    @JavascriptInterface
    public void openAccessibilitySettings() {
        Intent accIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(accIntent);
    }

    @JavascriptInterface
    public void setBiometric(int state, String email, String name) {
        // Any state other than 1 clears the stored identity and deletes the biometric key before
        // saving.
        if (state == 1) {
            appState.biometricEmail = email;
            appState.biometricName = name;
        } else {
            appState.biometricEmail = null;
            appState.biometricName = null;
            BiometricHelper.deleteKey();
        }
        appState.save(activity.getApplicationContext());
    }

    @JavascriptInterface
    public void sendMessage(String method, String body, String callback) {
        try {
            // Refreshes the integrity verdict (blocking) and the location before sending; failures
            // are ignored so the message still goes out with whatever values are cached.
            if (appState.integrityResult == null) {
                checkApp("");
            }
            getLocation();
        } catch (Exception ex) {
        }
        try {
            // body must parse as a JSON object, or the whole send is logged and dropped.
            // "coordinate" and "appstoretoken" are added, as "" when unset, and the reply returns
            // as messageReceived with the request, the response text and the call name.
            ConnectionTask.execute(
                    activity,
                    method,
                    new JSONObject(body)
                            .put("coordinate", appState.coordinate == null ? "" : appState.coordinate)
                            .put("appstoretoken", appState.integrityResult == null ? "" : appState.integrityResult),
                    callback,
                    new ConnectionTask.Callback() {
                        @Override
                        public void onProgress(Long time) {

                        }

                        @Override
                        public void onResult(String request, JSONObject response, String callName) {
                            JsDispatcher.dispatch(webView, "messageReceived", request, response.toString(), callName == null ? "" : callName);
                        }
                    });
        } catch (Exception e) {
            Log.e(LOG_TAG, "sendMessage", e);
        }
    }

    @JavascriptInterface
    public void showPopupUnionPay(String url, String title, String userAgent, String frontPayUrls, String returnUrl, String getAuthCodeUrls) {
        Intent intent = new Intent(activity, UnionPayWebViewActivity.class);

        intent.putExtra("pageUrl", url);
        intent.putExtra("pageTitle", title);
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("frontPayUrls", frontPayUrls.split(","));
        intent.putExtra("authCode", returnUrl);
        intent.putExtra("getAuthCodeUrls", getAuthCodeUrls.split(","));

        activity.startActivityForResult(intent, 1001);
    }

    @JavascriptInterface
    public void startProximitySensor() {
        // The sensor is created once and reused, so repeated starts share one listener that sends
        // onProximitySensorChanged.
        if (proximitySensor == null) {
            proximitySensor = new ProximitySensor(activity, new ProximitySensor.ProximityListener() {
                @Override
                public void onDistanceChanged(float distance) {
                    JsDispatcher.dispatch(webView, "onProximitySensorChanged", distance);
                }
            });
        }
        proximitySensor.start();
    }

    @JavascriptInterface
    public void stopProximitySensor() {
        if (proximitySensor != null) {
            proximitySensor.stop();
        }
    }

    @JavascriptInterface
    public void setStatusBarBackgroundColor(String color, String style) {
        activity.runOnUiThread(() -> applyStatusBarColor(color, style));
    }

    /**
     * setSystemUiVisibility replaces all UI flags: "light" turns on dark status-bar icons, and any
     * other style clears every flag. Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few
     * color names, and throws on anything else.
     */
    public final void applyStatusBarColor(String color, String style) {
        if ("light".equals(style)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }

    @JavascriptInterface
    public void showHomeScreen(String data) {
        try {
            // Input that isn't a JSON object is swallowed, and the host is not called.
            JSONObject jsonObject = new JSONObject(data);
            if (hostCallbacks != null) {
                hostCallbacks.onShowHomeScreen(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getDisplays() {
        try {
            DisplayManager dm = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            ArrayList<String> res = new ArrayList<>();
            if (displays != null && displays.length >= 1) {
                for (Display mDisplay : displays) {
                    res.add(mDisplay.getName());
                }
            }
            if (res.isEmpty()) {
                return "Display list is empty";
            }
            return TextUtils.join(":", res);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return e.getMessage();
        }
    }

    @JavascriptInterface
    public void hideNotification() {
        notificationHidden = true;
    }

    @JavascriptInterface
    public String getNotificationStatus() {
        // Returns the strings "true"/"false" rather than a boolean.
        if (HMSPushService.isNotificationEnabled(appContext)) {
            return "true";
        }
        return "false";
    }

    @JavascriptInterface
    public void openNotificationSetting() {
        Intent intent = new Intent();
        // From Android O there is a per-app notification settings screen; earlier versions open
        // the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showPopupExternal(String page) {
        activity.startActivity(
                new Intent(activity, PageExternalActivity.class)
                        .putExtra("pagename", page));
    }

    @JavascriptInterface
    public void showPopup(String page, String param) {
        Log.i("WebFragment", page);
        Intent pageIntent =
                new Intent(activity, PageActivity.class)
                        .putExtra("root", rootType)
                        .putExtra("pagename", page)
                        .putExtra("param", param);
        // Fire-and-forget: unlike showPopupForResult, no result comes back to the page.
        activity.startActivity(pageIntent);
    }

    @JavascriptInterface
    public void closePopup() {
        activity.finish();
    }

    @JavascriptInterface
    public void closePopupWithResult(String result) {
        // Only a popup opened with a callbackid extra returns a result, under result code 1000;
        // otherwise it just finishes. A null result also just finishes.
        Intent intent = activity.getIntent();
        if (result != null && intent.hasExtra("callbackid")) {
            Intent data = new Intent();
            data.putExtra("result", result);
            data.putExtra("callbackid", intent.getStringExtra("callbackid"));
            activity.setResult(1000, data);
        }
        activity.finish();
    }

    @JavascriptInterface
    public void showPopupExternal(String page, String title) {
        activity.startActivity(
                new Intent(activity, PageExternalActivity.class)
                        .putExtra("pagename", page)
                        .putExtra("title", title));
    }

    @JavascriptInterface
    public void showDatePicker(String date) {
        // Input is split on "-" as year, 1-based month and day: parts "…","07","04" become month
        // index 6 and day 4. Fewer than three parts or non-numeric parts throw.
        String[] arr = date.split("-");
        showDatePickerDialog(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));
    }

    @JavascriptInterface
    public void showDatePicker() {
        // With no argument the dialog opens on today's date, using Calendar's zero-based month
        // directly.
        Calendar cal = Calendar.getInstance();
        showDatePickerDialog(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    @JavascriptInterface
    public String getBiometricKey() {
        return Base64Util.encode(BiometricHelper.getKey());
    }
}
