// Stand-in for Huawei's HMS location LocationSettingsRequest (HMS Core is a device/store service that
// can't be had here): SettingsClient only asks whether a location provider is on, so it holds nothing.
package com.huawei.hms.location;

public class LocationSettingsRequest {
    public static final class Builder {
        /**
         * Drops the request. The check never looks at it, unlike the real builder, whose requests
         * shape the check.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
