// Stand-in for Huawei's HMS location SettingsClient (HMS Core is a device/store service that can't be
// had here): asks Android's LocationManager whether the GPS or network provider is on, and fails with
// a ResolvableApiException (which opens the location settings screen) when neither is.
package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ResolvableApiException;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // Passes whenever either provider is on, whatever the requests asked for. The real check
        // tests the settings that those requests need.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return Tasks.fromResult(new LocationSettingsResponse());
        }
        return Tasks.fromException(new ResolvableApiException("No location provider is on"));
    }
}
