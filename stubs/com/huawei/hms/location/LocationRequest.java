// Stand-in for Huawei's HMS location LocationRequest (HMS Core is a device/store service that can't be
// had here): the fastest interval and the priority, which FusedLocationProviderClient passes on to
// LocationManager.
package com.huawei.hms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval;
    /**
     * Starts at 0, which is none of the real priority constants. Like any priority but
     * PRIORITY_HIGH_ACCURACY, it gets only the network provider.
     */
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Not used: LocationManager's listener API takes one interval, the least time between two fixes. */
    public LocationRequest setInterval(long interval) {
        return this;
    }

    /** The least time between two fixes of one provider, as LocationManager's minimum time. */
    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    /** PRIORITY_HIGH_ACCURACY uses the GPS and network providers, any other priority the network one. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
