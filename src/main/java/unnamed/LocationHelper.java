/*
 * Gets the device position through the HMS fused location client for a WebBridge and records each
 * fix in AppSettings. Building a helper prepares a high-accuracy request, a shared callback and
 * the client, then asks the settings client to check location settings; a resolvable failure can
 * open the system fix under request code 322. start stores the bridge and an accuracy limit and
 * begins updates. Every fix is saved as text in AppSettings.coordinate, and the first fix within
 * the limit stops updates and is sent to the bridge under request code 321. getInstance keeps one
 * helper per Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.SettingsClient;

import java.text.SimpleDateFormat;

public class LocationHelper {
    public static String TAG = "LOCATIONUTIL";
    public static LocationHelper instance;
    public WebBridge callback;
    public Activity activity;
    public Context context;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public LocationSettingsRequest.Builder settingsRequestBuilder;
    public FusedLocationProviderClient fusedLocationClient;
    public SettingsClient settingsClient;
    public Task settingsTask;
    /**
     * Accuracy limits in meters, compared with Location.getAccuracy; the threshold returns to the
     * default after each result sent to the bridge.
     */
    public float defaultAccuracy = 30.0f;
    public float accuracyThreshold = 30.0f;
    /**
     * Last saved position text: latitude, longitude, accuracy and time, separated by commas.
     */
    public String coordinates = "";
    public int requestCode = 305;
    public AppSettings settingsCache;

    public LocationHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.initLocation();
    }

    public static LocationHelper getInstance(Activity activity, Context context) {
        // A new screen (or the same screen made anew) gets a helper bound to it
        if (instance == null || instance.activity != activity) {
            instance = new LocationHelper(activity, context);
            instance.settingsCache = AppSettings.getInstance(context);
        }
        return instance;
    }

    public void checkSettings(final Activity activity, final Context context) {
        this.settingsRequestBuilder.addLocationRequest(this.locationRequest);
        this.settingsClient = LocationServices.getSettingsClient(context);
        this.settingsTask = this.settingsClient.checkLocationSettings(this.settingsRequestBuilder.build());
        // Only failure is handled; when the settings already fit the request, nothing further
        // happens.
        this.settingsTask.addOnFailureListener(exception -> LocationHelper.this.handleSettingsException(context, activity, exception));
    }

    public final void initLocation() {
        this.settingsRequestBuilder = new LocationSettingsRequest.Builder();
        this.locationRequest = LocationRequest.create();
        // Updates come every 10 seconds, and never faster than every 5 seconds.
        this.locationRequest.setInterval(10000L);
        this.locationRequest.setFastestInterval(5000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationCallback = new LocationCallback(){

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                try {
                    for (Location location : locationResult.getLocations()) {
                        float accuracy = location.getAccuracy();
                        // settingsCache is set by getInstance after construction, so a helper
                        // built directly starts without it and fetches it on the first fix.
                        if (LocationHelper.this.settingsCache == null) {
                            try {
                                LocationHelper.this.settingsCache = AppSettings.getInstance(LocationHelper.this.context);
                            }
                            catch (Exception exception) {
                            }
                        }
                        if (LocationHelper.this.settingsCache != null) {
                            AppSettings settings = LocationHelper.this.settingsCache;
                            settings.coordinate = location.getLatitude() + ", " + location.getLongitude() + ", " + accuracy + ", "
                                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZ").format(location.getTime());
                            LocationHelper.this.coordinates = settings.coordinate;
                            settings.save(LocationHelper.this.context);
                        } else {
                            Log.e(TAG, "Can not get setting context");
                        }
                        // The negated test also skips a NaN accuracy; fixes above the limit are
                        // still saved but keep updates running.
                        if (!(accuracy <= LocationHelper.this.accuracyThreshold)) continue;
                        // Later locations in the same batch are still saved, but with callback now
                        // null none of them is reported again.
                        LocationHelper.this.removeUpdates();
                        if (LocationHelper.this.callback != null) {
                            LocationHelper.this.callback.onActivityResult(321, Activity.RESULT_OK, new Intent().putExtra("coordinate", LocationHelper.this.coordinates));
                            LocationHelper.this.callback = null;
                            LocationHelper.this.accuracyThreshold = LocationHelper.this.defaultAccuracy;
                        }
                    }
                }
                catch (Exception exception) {
                }
            }
        };
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.activity);
        this.checkSettings(this.activity, this.context);
    }

    public final void requestLastLocation() {
        try {
            this.fusedLocationClient.getLastLocation().addOnSuccessListener(this.activity, location -> LocationHelper.this.handleLocation(location));
        }
        catch (Exception exception) {
        }
    }

    public final void handleSettingsException(Context context, Activity activity, Exception exception) {
        // The system dialog is offered when the error is resolvable and settings are either not
        // yet initialized or have pending JSON; its outcome returns to the activity under request
        // code 322.
        if (exception instanceof ResolvableApiException
                && (!this.settingsCache.initialized
                        || AppSettings.getInstance(context).pendingJson != null && this.settingsCache.initialized)) {
            try {
                ((ResolvableApiException)exception).startResolutionForResult(activity, 322);
            }
            catch (IntentSender.SendIntentException sendIntentException) {
            }
        }
    }

    public final void handleLocation(Location location) {
        if (location != null && this.context != null) {
            AppSettings settings = AppSettings.getInstance(this.context);
            if (settings != null) {
                // The trailing lastknow marks a cached position rather than a live fix.
                this.coordinates = settings.coordinate = location.getLatitude() + ", " + location.getLongitude() + ", " + location.getAccuracy() + ", " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZ").format(location.getTime()) + ", " + "lastknow";
                settings.save(this.context);
            } else {
                Log.e(TAG, "Can not get setting context");
            }
        }
    }

    public void requestLocationUpdates() {
        // The cached position is fetched first, then live updates start on the main looper.
        this.requestLastLocation();
        this.fusedLocationClient.requestLocationUpdates(this.locationRequest, this.locationCallback, Looper.getMainLooper());
    }

    public void start(WebBridge webBridge, String accuracy) {
        // An empty string means 30 meters; anything else must parse as a float, or parseFloat
        // throws before the bridge is stored.
        this.accuracyThreshold = Float.parseFloat(accuracy.equals("") ? "30.00" : accuracy);
        this.callback = webBridge;
        this.fusedLocationClient.requestLocationUpdates(this.locationRequest, this.locationCallback, Looper.getMainLooper());
    }

    public void removeUpdates() {
        // Removes the shared callback, so whichever request is running stops delivering.
        this.fusedLocationClient.removeLocationUpdates(this.locationCallback);
    }

}
