// Stand-in for Huawei's HMS location LocationCallback (HMS Core is a device/store service that can't be
// had here): receives the fixes that LocationManager delivers to FusedLocationProviderClient.
package com.huawei.hms.location;

/**
 * Has no onLocationAvailability, unlike the real HMS callback.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
