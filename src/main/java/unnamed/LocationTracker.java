/*
 * Reads one GPS fix and stores it in AppSettings.coordinate. requestLocation subscribes to GPS
 * updates and schedules a report after ten seconds. Whichever comes first, the first update or the
 * timer, formats the fix, saves the settings and unsubscribes. onProviderEnabled starts this
 * again, and onProviderDisabled drops the fix held. Location permission must be granted before
 * requestLocation, or the platform throws a SecurityException.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import java.text.SimpleDateFormat;

public class LocationTracker implements LocationListener {

    public Location lastLocation;
    public final LocationManager locationManager;
    public final String TAG = "LocationHandler";
    public AppSettings session;
    public Context context;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Seeds lastLocation with the GPS provider's last fix. This may be null until an update
        // arrives.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        this.context = context;
        // The field has only just been declared, so this always runs; if it fails, session stays
        // null and reportLocation tries again.
        if (session == null) {
            try {
                session = AppSettings.getInstance(context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null until a fix exists.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    public void requestLocation() {
        // Zero time and distance thresholds request every GPS update.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        Handler handler = new Handler();
        // Reports after ten seconds even if no update has arrived. new Handler() binds to the
        // calling thread's looper, so this must run on a thread that has one.
        handler.postDelayed(this::reportLocation,10 * 1000);
    }

    public void reportLocation() {
        try {
            if (session == null) {
                session = AppSettings.getInstance(context);
            }
            // Stored as latitude, longitude, accuracy and fix time. A null lastLocation throws
            // here, which the catch swallows.
            session.coordinate = lastLocation.getLatitude() + ", " + lastLocation.getLongitude() + ", "
                    + lastLocation.getAccuracy() + ", "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZ").format(lastLocation.getTime());
            // save persists coordinate along with the other saved fields, so it survives a
            // restart.
            session.save(context.getApplicationContext());
        } catch (Exception e) {
        }

        // Updates stop after the first report, whether or not saving succeeded.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Reports at once, so the first fix ends the updates; the ten-second timer still fires
        // later and reports the same fix again.
        reportLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Cleared so a later report does not use a fix from a disabled provider.
        lastLocation = null;
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Starts a fresh request with its own ten-second report.
        requestLocation();
    }

}
