// Stand-in for Huawei's HMS Push HmsMessageService (HMS Core is a device/store service that can't be
// had here): a plain Service with the push callbacks as no-ops. Nothing delivers pushes to it; a test
// calls onMessageReceived or onNewToken itself.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
