// Stand-in for Huawei's HMS SafetyDetect (HMS Core is a device/store service that can't be had here):
// hands out the SafetyDetectClient stand-in, which gives no genuine integrity verdict.
package com.huawei.hms.support.api.safetydetect;

import android.app.Activity;

public final class SafetyDetect {
    private SafetyDetect() {
    }

    /**
     * The activity goes unused here, where the real client reaches HMS Core through it.
     */
    public static SafetyDetectClient getClient(Activity activity) {
        return new SafetyDetectClient();
    }
}
