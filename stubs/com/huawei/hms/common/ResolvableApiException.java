// Stand-in for Huawei's HMS ResolvableApiException (HMS Core is a device/store service that can't be had
// here): the failure of a location settings check, resolved by the system location settings screen.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ResolvableApiException extends Exception {
    public ResolvableApiException(String message) {
        super(message);
    }

    /**
     * Opens the system location settings screen itself, where the real exception launches the
     * resolution that the service supplied with it.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
