/*
 * Turns incoming Firebase data messages into tappable system notifications and stores refreshed
 * push tokens in the app settings. onMessageReceived reads string fields from the message's data
 * map, falling back to defaults, and builds a notification on the "BCELONE_MESSAGE" channel. It
 * then picks the activity to open: login-required messages without a "body" key go to MainActivity
 * or the login screen, depending on whether a token is stored; all other messages open
 * PageActivity, with the summary laid out as an inbox list. The message id's hash code is used as
 * both the PendingIntent request code and the notification id.
 */
package com.lanvivel.bcelone.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.lanvivel.bcelone.BcelOneLogin;
import com.lanvivel.bcelone.MainActivity;
import com.lanvivel.bcelone.PageActivity;
import com.lanvivel.bcelone.R;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.AppSettings;
import unnamed.Base64Util;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Filled from AppSettings.getInstance, in onMessageReceived only on the login-required path,
     * and in onNewToken when still null.
     */
    public AppSettings session;
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    public NotificationService notificationHelper = new NotificationService();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Runs on every message, before the builder refers to the "BCELONE_MESSAGE" channel id.
        notificationHelper.createChannel(this);

        Intent intent;

        Map<String, String> data = remoteMessage.getData();
        // Messages without an id all default to "0", so they share one notification id and request
        // code, and a newer one replaces the older.
        String messageid = getStringOrDefault(data, "messageid", "0");
        String title = getStringOrDefault(data, "title", "");
        String summary = getStringOrDefault(data, "summary", "");
        String pagename = getStringOrDefault(data, "pagename", "");
        String param = getStringOrDefault(data, "param", "");


        String loginrequired = getStringOrDefault(data, "loginrequired", "0");
        // Only the exact string "1" counts as true; values such as "true" or "01" give false.
        boolean loginRequired = loginrequired.equals("1");

        // Build notification
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "BCELONE_MESSAGE")
                .setSmallIcon(R.drawable.icon_app_notification)
                .setContentTitle(title)
                .setContentText(summary)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(ContextCompat.getColor(this, R.color.notification)) // Main app color
                .setColorized(true)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setAutoCancel(true)
                .setTicker("BCEL One")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                ;

        // A message with a "body" key always takes the PageActivity path, whatever loginrequired
        // says.
        if (!data.containsKey("body") && loginRequired) {
            this.session = AppSettings.getInstance(this);
            // Whether a token is stored picks between MainActivity and the login screen; both
            // receive the same page name and parameter.
            if (this.session.loginToken != null) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, BcelOneLogin.class);
            }
            intent.putExtra("pagename", pagename);
            intent.putExtra("param", param);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, PageActivity.class);
            // With no page name, the raw body is Base64-encoded into the parameter for
            // PREVIEW.html. For example, body "hi" and param "x=1" give "body=" plus the encoded
            // "hi" plus "&x=1".
            if (pagename.equals("")) {
                String body = getStringOrDefault(data, "body", "");
                intent.putExtra("pagename", "PREVIEW.html");
                intent.putExtra("param", "body=" + Base64Util.encode(body) + "&" + param);
            } else {
                intent.putExtra("pagename", pagename);
                intent.putExtra("param", param);
            }
            intent.putExtra("loginRequire", loginRequired);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // An empty summary splits into one empty line. The first line becomes the collapsed
            // text and each later line becomes an inbox row.
            String[] lines = (summary != null ? summary : "").split("\n");
            // A first line starting with "-" gets the negative amount color, and any other line
            // the positive one. In "-50. Transfer", only "-50" is bolded and colored.
            SpannableString firstLine = makeColoredPrefix(
                    lines[0],
                    ". ",
                    lines[0].startsWith("-") ? ContextCompat.getColor(this, R.color.list_amount_negative) : ContextCompat.getColor(this, R.color.list_amount_positive)
            );
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            inboxStyle.addLine(firstLine);
            for (int i = 1; i < lines.length; i++) {
                // Each later line is bolded up to its first colon, or in full when it has no
                // colon.
                inboxStyle.addLine(makeBoldPrefix(lines[i],":"));
            }
            nb.setContentText(firstLine);
            nb.setStyle(inboxStyle);
        }

        // Added after both branches, so either target activity receives the id.
        intent.putExtra("messageid", messageid);

        // Hashing the id gives distinct messages distinct request codes, so their pending intents
        // do not overwrite each other.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                messageid.hashCode(),
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT
                        : PendingIntent.FLAG_ONE_SHOT
        );
        nb.setContentIntent(contentIntent);
        nb.setSound(RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION
        ));


        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Uses the same hash as the request code, so a repeated id updates the notification
        // already shown.
        nm.notify(messageid.hashCode() , nb.build());
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if(this.session==null){
            this.session = AppSettings.getInstance(this);
        }
        if(this.session!=null){
            this.session.pushId=token;
            this.session.save(this);
        }
    }
    public SpannableString makeBoldPrefix(String line, String separator) {
        // Without the separator the whole line is bolded, because the span then ends at the line
        // length.
        int separatorIndex = line.indexOf(separator);

        if (separatorIndex == -1) {
            separatorIndex = line.length();
        }

        SpannableString spannable = new SpannableString(line);

        // Bold the part before the separator
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                separatorIndex,
                0
        );

        return spannable;
    }
    public SpannableString makeColoredPrefix(String line, String separator, int color) {
        SpannableString spannable = new SpannableString(line);

        int separatorIndex = line.indexOf(separator);
        // Unlike makeBoldPrefix, a line with no separator comes back unstyled.
        if (separatorIndex == -1) return spannable;

        // Bold
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                separatorIndex,
                0
        );

        // Color
        spannable.setSpan(
                new ForegroundColorSpan(color),
                0,
                separatorIndex,
                0
        );

        return spannable;
    }

    public final String getStringOrDefault(Map<String, String> data, String key, String defaultValue) {
        // Only the key's presence is checked, so a key mapped to null returns null rather than the
        // default.
        return data.containsKey(key) ? data.get(key) : defaultValue;
    }

}
