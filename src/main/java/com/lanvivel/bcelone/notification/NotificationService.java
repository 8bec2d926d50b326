/*
 * Declares a Service whose useful work is createChannel, which registers the high-importance
 * BCELONE_MESSAGE channel that HMSPushService posts to. Binding is not offered, since onBind
 * returns null.
 */
package com.lanvivel.bcelone.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void createChannel(Context context) {
        // Channels exist only from Android O, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                   context.getSystemService(NotificationManager.class);
            String id = "BCELONE_MESSAGE";
            CharSequence name = "BCELOne";
            String description = "BCELOne message";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            // Private visibility hides the notification content on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
