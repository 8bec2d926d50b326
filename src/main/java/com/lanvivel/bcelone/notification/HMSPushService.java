/*
 * Receives push messages and new push tokens from the HMS push service, and turns each data
 * message into a high-priority notification on the BCELONE_MESSAGE channel. onMessageReceived
 * first has NotificationService create that channel. It then flattens the message data into a
 * string map and reads its fields with defaults through getParam. When loginrequired is "1" it
 * builds an inbox-style notification, styled by boldBeforeColored and boldBefore, that opens
 * PageActivity. Otherwise the notification opens MainActivity or BcelOneLogin, depending on the
 * shared AppSettings session. onNewToken stores the token in that same session.
 */
package com.lanvivel.bcelone.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanvivel.bcelone.BcelOneLogin;
import com.lanvivel.bcelone.MainActivity;
import com.lanvivel.bcelone.PageActivity;
import com.lanvivel.bcelone.R;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.Base64Util;

public class HMSPushService extends HmsMessageService {

    /**
     * Only createChannel is called on this instance, which is used as a plain object rather than
     * as a running service.
     */
    public NotificationService notificationService = new NotificationService();

    /**
     * Set from AppSettings.getInstance by the non-login branch of onMessageReceived or by
     * onNewToken, and null until one of them runs.
     */
    public AppSettings session;

    /**
     * Reports whether the user allows notifications for the app, using NotificationManagerCompat.
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat instance = NotificationManagerCompat.from(context);
        return instance.areNotificationsEnabled();
    }

    /**
     * Bolds the text before the first delimiter, or the whole line when the delimiter is absent.
     * For example, "Amount: 100" with ":" gives idx 6, so "Amount" is bold and ": 100" stays
     * plain.
     */
    public SpannableString boldBefore(String text, String delimiter) {
        int idx = text.indexOf(delimiter);
        if (idx == -1) idx = text.length();  // fallback: ทั้งบรรทัดถ้าไม่มี :

        SpannableString span = new SpannableString(text);
        // Bold เฉพาะ 0..idx
        span.setSpan(new StyleSpan(Typeface.BOLD),
                0, idx, 0);
        return span;
    }

    /**
     * Unlike boldBefore, this leaves the text entirely plain when the delimiter is missing. For
     * example, "-500. Transfer" with ". " gives idx 4, so "-500" is both bold and coloured.
     */
    public SpannableString boldBeforeColored(String text, String delimiter, int color) {

        SpannableString span = new SpannableString(text);
        int idx = text.indexOf(delimiter);

        if (idx != -1) {

            span.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    0,
                    idx,
                    0
            );

            span.setSpan(
                    new ForegroundColorSpan(color),
                    0,
                    idx,
                    0
            );
        }

        return span;
    }

    /**
     * Falls back to defaultValue only when the key is absent. A key that is present with a null
     * value returns null.
     */
    public final String getParam(Map<String,String> map,String param,String defaultValue) {
        String ret = defaultValue;
        if(map.containsKey(param)) {
            ret = map.get(param);
        }
        return ret;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // On Android O and later a notification needs its channel, so the channel is created on
        // every message before any notify call.
        notificationService.createChannel(this);

        Map<String,String> mapData = new HashMap();
        try {
            // The data string is parsed as JSON and each value is copied as a string. If parsing
            // throws, the map keeps whatever was copied so far, and missing keys take the defaults
            // below.
            JSONObject jo = new JSONObject(remoteMessage.getData());
            Iterator<String> keys = jo.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                mapData.put(key,jo.getString(key));
                Log.i(HMSPushService.class.getSimpleName(),key+"=========> " + jo.getString(key));
            }
        } catch (Exception e) {
        }

        // messageid defaults to "0". Its hashCode is both the PendingIntent request code and the
        // notification id, so a later message with the same id replaces the earlier notification.
        String messageId = getParam(mapData,"messageid","0");
        String title = getParam(mapData,"title","");
        String message = getParam(mapData,"summary","");
        String pagename = getParam(mapData,"pagename","");
        String param = getParam(mapData,"param","");

        // Only the exact string "1" selects the login-required branch. Any other value, or no
        // value, goes to the session-based branch.
        boolean forceLogin = getParam(mapData,"loginrequired","0").equals("1");
        if(forceLogin) {
            String body = getParam(mapData,"body","");
            Intent  intent = new Intent(this, PageActivity.class);
            // An empty pagename falls back to PREVIEW.html, in both branches.
            intent.putExtra("pagename",pagename.equals("")? "PREVIEW.html":pagename);
            // The body goes through Base64Util.encode and is put in front of the sender's param.
            // For example, param "a=1" becomes "body=<encoded>&a=1"; an empty param leaves a
            // trailing "&".
            intent.putExtra("param","body="+Base64Util.encode(body)+"&"+param);
            intent.putExtra("messageid",messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the intent fire once. From Android S a mutability flag must be
            // given, and this branch asks for FLAG_MUTABLE.
            int flags = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags |PendingIntent.FLAG_MUTABLE ;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    messageId.hashCode(), intent,flags);
            // Must match the channel id registered in NotificationService.createChannel, or on
            // Android O and later the notification is not shown.
            String channelId = "BCELONE_MESSAGE";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String msg = message == null ? "" : message;
            // For an empty summary, split returns a single empty element, so lines[0] is "".
            String[] lines = msg.split("\n");

            String firstLine = lines[0];
            String delimiter = ". ";

            int color;

            // A leading minus picks the negative colour and anything else the positive one. For
            // example, "-500. Debit" gets list_amount_negative.
            if (firstLine.startsWith("-")) {

                color = ContextCompat.getColor(this, R.color.list_amount_negative);

            } else {

                color = ContextCompat.getColor(this, R.color.list_amount_positive);
            }

            // This styled first line is both the collapsed content text and the first inbox line.
            SpannableString msgline = boldBeforeColored(firstLine, delimiter, color);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

// Header
            inboxStyle.setBigContentTitle(title);


            inboxStyle.addLine(msgline);

            // Each following line has the text before its first colon bolded, so "Balance: 1,000"
            // bolds "Balance". A line with no colon is bolded whole.
            for (int i = 1; i < lines.length; i++) {

                inboxStyle.addLine(boldBefore(lines[i], ":"));
            }



            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_message_notification)
                            .setContentTitle(title)
                            .setContentText(msgline)
                            .setColor(ContextCompat.getColor(this,R.color.notification))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(inboxStyle)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(messageId.hashCode(), notificationBuilder.build());
        } else {
            // A non-null pendingJson in the session opens MainActivity, otherwise BcelOneLogin
            // opens. Both get the same pagename, param and messageid extras.
            session = AppSettings.getInstance(this);
            Intent  intent;
            if(session.pendingJson!=null) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, BcelOneLogin.class);
            }

            intent.putExtra("pagename",pagename.equals("")? "PREVIEW.html":pagename);
            // Here param is passed unchanged and the body field is never read.
            intent.putExtra("param",param);
            intent.putExtra("messageid",messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Same one-shot request as the login branch, but immutable from Android S.
            int flags = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags |PendingIntent.FLAG_IMMUTABLE ;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    messageId.hashCode(), intent,flags);
            String channelId = "BCELONE_MESSAGE";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A plain notification: the raw summary is the content text and there is no inbox
            // style.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_message_notification)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setColor(ContextCompat.getColor(this,R.color.notification))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(messageId.hashCode(), notificationBuilder.build());
        }

    }

    @Override
    public void onMessageSent(String msgId) {

    }

    /**
     * Saves a non-empty token as session.pushId and persists it with save. A null or empty token
     * leaves the stored id as it was.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(HMSPushService.class.getSimpleName(), "receive token");
        if(token != null && !TextUtils.isEmpty(token)) {
            if(session==null) {
                session = AppSettings.getInstance(this);
            }
            session.pushId = token;
            session.save(this);
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {

    }

}
