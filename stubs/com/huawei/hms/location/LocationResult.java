// Stand-in for Huawei's HMS location LocationResult (HMS Core is a device/store service that can't be
// had here): the fixes of one LocationManager update.
package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

/**
 * Lacks getLastLocation, which the real LocationResult has.
 */
public class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
