/*
 * Each check method looks at one feature's permissions. When any is missing it asks for all of
 * them in one request and returns false; it returns true only if everything was already granted.
 * After a false, the answer arrives later in the activity's onRequestPermissionsResult under the
 * given request code. The result predicates match that code against the constants; all except the
 * camera and microphone ones also require every permission to be granted.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of the app: a check asks for what is missing and says whether it was
 * already granted; the result predicates tell which request a result answers.
 */
public final class PermissionHelper {
    /**
     * Request codes; the predicates below match on these alone, so the codes must stay distinct.
     */
    public static final int LOCATION = 1;
    public static final int STARTUP = 10;
    public static final int STORAGE_PICK = 312;
    public static final int CAMERA = 313;
    public static final int CONTACTS = 314;
    public static final int GPS = 315;
    public static final int MIC = 316;

    private PermissionHelper() {
    }

    public static String[] getGalleryPermissions() {
        // From Android 13, READ_MEDIA_IMAGES replaces the read and write storage pair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static void requestPermissions(Activity activity) {
        // Asks for all of these in one request under STARTUP without checking first what is
        // already granted.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE}, STARTUP);
    }

    private static boolean check(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole set is requested, not just the missing permission, so the answer
                // covers all of them.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean checkStorage(Activity activity, int requestCode) {
        // The caller picks the request code, and isStorageGranted recognises only STORAGE_PICK.
        return check(activity, getGalleryPermissions(), requestCode);
    }

    public static boolean checkCamera(Activity activity) {
        return check(activity, new String[]{Manifest.permission.CAMERA}, CAMERA);
    }

    public static boolean checkContacts(Activity activity) {
        return check(activity, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS);
    }

    public static boolean checkLocation(Activity activity) {
        return check(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GPS);
    }

    public static void requestAudio(Activity activity) {
        // The already-granted answer is dropped, so callers learn the outcome only through
        // isMicResult.
        check(activity, new String[]{Manifest.permission.RECORD_AUDIO}, MIC);
    }

    /** Every permission of the answered request was granted. */
    public static boolean isPermissionGranted(int requestCode, int[] grantResults) {
        // An empty result means the request was interrupted and counts as denied; requestCode
        // plays no part here.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCameraResult(int requestCode, int[] grantResults) {
        // True for the camera request whether or not it was granted; the caller must still read
        // grantResults.
        return requestCode == CAMERA;
    }

    public static boolean isStorageGranted(int requestCode, int[] grantResults) {
        return requestCode == STORAGE_PICK && isPermissionGranted(requestCode, grantResults);
    }

    public static boolean isContactsGranted(int requestCode, int[] grantResults) {
        return requestCode == CONTACTS && isPermissionGranted(requestCode, grantResults);
    }

    public static boolean isLocationGranted(int requestCode, int[] grantResults) {
        // Matches LOCATION, while checkLocation asks under GPS, so a checkLocation answer is
        // matched by isGpsGranted.
        return requestCode == LOCATION && isPermissionGranted(requestCode, grantResults);
    }

    public static boolean isGpsGranted(int requestCode, int[] grantResults) {
        return requestCode == GPS && isPermissionGranted(requestCode, grantResults);
    }

    public static boolean isMicResult(int requestCode, int[] grantResults) {
        return requestCode == MIC;
    }
}
