// Stand-in for Huawei's HMS location FusedLocationProviderClient (HMS Core is a device/store service
// that can't be had here): hands on to Android's LocationManager. The last location is the newest last
// known fix of the enabled GPS and network providers; updates are LocationManager updates from the
// providers that the request's priority names, each fix delivered to the callback as a LocationResult.
// A second request with the same callback replaces the first; no permission fails the task.
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location last = null;
            for (String provider : providers(true, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return Tasks.fromResult(last);
        } catch (SecurityException e) {
            return Tasks.fromException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new Listener(callback);
        try {
            for (String provider : providers(false, request.priority)) {
                // Each provider is registered on its own with a distance threshold of 0, so the
                // callback can get GPS and network fixes interleaved rather than one fused stream.
                locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper);
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Tasks.fromException(e);
        }
        listeners.put(callback, listener);
        return Tasks.fromResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.fromResult(null);
    }

    private List<String> providers(boolean enabledOnly, int priority) {
        List<String> providers = new ArrayList<>(locationManager.getProviders(enabledOnly));
        providers.retainAll(priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Collections.singletonList(LocationManager.NETWORK_PROVIDER));
        return providers;
    }

    private static final class Listener implements LocationListener {
        private final LocationCallback callback;

        Listener(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        // abstract before API 30 (minSdk is 24)
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
