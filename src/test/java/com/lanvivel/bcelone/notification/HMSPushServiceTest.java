/*
 * Tests HMSPushService with the helpers of MyFirebaseMessagingServiceTest. A message goes to
 * onMessageReceived, the notification is looked up by its message id, and its tap intent is turned
 * into a screen. setUp creates the service only after checking that the manifest routes the HMS
 * messaging action to it. The token tests read values back through the start page's bridge, since
 * both push services and the page share the pushId in AppSettings.
 */
package com.lanvivel.bcelone.notification;

import static com.lanvivel.bcelone.notification.MyFirebaseMessagingServiceTest.data;
import static com.lanvivel.bcelone.notification.MyFirebaseMessagingServiceTest.lines;
import static com.lanvivel.bcelone.notification.MyFirebaseMessagingServiceTest.posted;
import static com.lanvivel.bcelone.notification.MyFirebaseMessagingServiceTest.route;
import static com.lanvivel.bcelone.notification.MyFirebaseMessagingServiceTest.started;
import static com.lanvivel.bcelone.notification.MyFirebaseMessagingServiceTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.webkit.WebView;

import com.huawei.hms.push.RemoteMessage;
import com.lanvivel.bcelone.MainActivity;
import com.lanvivel.bcelone.PageActivity;
import com.lanvivel.bcelone.R;
import com.lanvivel.bcelone.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;
import unnamed.AppSettings;
import unnamed.WebBridge;

@RunWith(RobolectricTestRunner.class)
public class HMSPushServiceTest {
    private ApiServer server;
    private AppSettings settings;
    private HMSPushService service;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        settings = TestApp.signedBundle(server, "CARD.html", "<html></html>", "PREVIEW.html", "<html></html>");
        service = started(HMSPushService.class, "com.huawei.push.action.MESSAGING_EVENT");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The B1Handler bridge of the start page, after login. */
    private WebBridge pageBridge() {
        // Logs in first, then takes the bridge that the main screen's WebView registered as
        // B1Handler.
        settings.loginToken = "{}";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (WebBridge) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("B1Handler");
    }

    @Test
    public void aLoginRequiredMessagePostsItsStyledSummaryAndOpensThePreviewPageWithItsBody() {
        settings.loginToken = "{}";
        service.onMessageReceived(new RemoteMessage(data("messageid", "42", "loginrequired", "1", "title", "Paid",
                "summary", "-100. Paid\nFee: 1", "body", "Hello", "param", "a=1")));
        // The notification id is the message id's hashCode, so "42" is looked up as 1662.
        Notification n = posted(service, "42");
        // The channel is created with high importance, not only named.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, service.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("BCELONE_MESSAGE", n.getChannelId());
        assertEquals("Paid", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // In these lines the leading amount is bold and coloured, and the label before the colon
        // is bold only.
        assertArrayEquals(new String[]{"-100. Paid bold:-100 #FFC62828:-100", "Fee: 1 bold:Fee"}, lines(n));
        PageActivity page = Robolectric.buildActivity(PageActivity.class, tap(n)).setup().get();
        // The tap opens PageActivity on PREVIEW.html with the body and the message's param in the
        // query.
        assertEquals("https://appassets.androidplatform.net/PREVIEW.html?versioncode=416&lang=1&body=SGVsbG8=&a=1",
                shadowOf(page.pageFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void otherMessagesOpenTheLoginScreenOrWithAPendingSessionTheMainScreen() {
        // Without loginrequired and without a login, the tap goes to the login screen and names
        // PREVIEW.html, though the message gave no pagename; the message id falls back to "0".
        service.onMessageReceived(new RemoteMessage(data("summary", "-1. x", "param", "x=1")));
        Notification n = posted(service, "0");
        assertEquals(".BcelOneLogin PREVIEW.html x=1 0", route(tap(n)));
        // A one-line summary posts no expanded lines.
        assertNull(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // From Android 12 a PendingIntent without a mutability flag is refused
        assertEquals(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, shadowOf(n.contentIntent).getFlags());
        // A pending JSON in the settings sends the tap to the main screen instead, with the
        // message's pagename and an empty param.
        settings.pendingJson = new JSONObject();
        service.onMessageReceived(new RemoteMessage(data("loginrequired", "0", "pagename", "CARD.html")));
        assertEquals(".MainActivity CARD.html  0", route(tap(posted(service, "0"))));
    }

    @Test
    public void newTokensReachTheStoreAndTheClientDataThePageReads() throws Exception {
        WebBridge bridge = pageBridge();
        service.onNewToken("hms-1");
        // The new HMS token shows at once in the client data the page reads.
        assertEquals("hms-1", new JSONObject(bridge.getClientData()).getString("pushid"));
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The Firebase service gets a message before its token, and its later token replaces the
        // HMS one.
        fcm.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data("loginrequired", "1")));
        fcm.onNewToken("fcm-1");
        assertEquals("fcm-1", new JSONObject(bridge.getClientData()).getString("pushid"));
        // Fresh settings are read from storage, so this proves the token was saved and not only
        // held in memory.
        assertEquals("fcm-1", TestApp.freshSettings().pushId);
    }

    @Test
    public void emptyTokensAreIgnoredAndAFirebaseTokenIsKeptBeforeAnyMessage() {
        // Neither an empty nor a null token changes the stored push id.
        service.onNewToken("");
        service.onNewToken(null);
        assertNull(settings.pushId);
        // A Firebase token that arrives before any message is still stored.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("early");
        assertEquals("early", settings.pushId);
    }

    @Test
    public void thePageReadsWhetherNotificationsAreEnabled() {
        WebBridge bridge = pageBridge();
        assertEquals("true", bridge.getNotificationStatus());
        // The answer follows the system's current setting, read on each call.
        shadowOf(service.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("false", bridge.getNotificationStatus());
    }
}
