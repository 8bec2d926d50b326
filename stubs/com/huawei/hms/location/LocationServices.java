// Stand-in for Huawei's HMS location LocationServices (HMS Core is a device/store service that can't be
// had here): hands out clients that work on Android's LocationManager.
package com.huawei.hms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    /**
     * Only the Activity form is here; the real LocationServices also accepts a Context.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
