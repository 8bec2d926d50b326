// Stand-in for Huawei's HMS Push RemoteMessage (HMS Core is a device/store service that can't be had
// here): holds a push's data map, given as a Map or as a Bundle of strings; getData returns it as the
// JSON string that the real message carries.
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    /**
     * The real RemoteMessage has no Map constructor; it is built from a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data.putAll(data);
    }

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            data.put(key, bundle.getString(key));
        }
    }

    public String getData() {
        return new JSONObject(data).toString();
    }
}
