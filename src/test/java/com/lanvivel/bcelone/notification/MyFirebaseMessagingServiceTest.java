/*
 * Tests MyFirebaseMessagingService and holds the static helpers that HMSPushServiceTest reuses.
 * started checks the manifest and creates a service, and data builds a message's Bundle. posted
 * and tap find a notification and the intent its tap sends. route and lines turn that intent and
 * the notification's expanded text into strings that one assert can compare. Each test posts a
 * message, then checks the notification and where a tap leads.
 */
package com.lanvivel.bcelone.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.firebase.messaging.RemoteMessage;
import com.lanvivel.bcelone.PageActivity;
import com.lanvivel.bcelone.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private ApiServer server;
    private AppSettings settings;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        settings = TestApp.signedBundle(server, "PREVIEW.html", "<html></html>");
        service = started(MyFirebaseMessagingService.class, "com.google.firebase.MESSAGING_EVENT");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Creates the service the manifest declares for the push action, as the system does. */
    static <T extends Service> T started(Class<T> kind, String action) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // Fails the test, before the service is built, if the manifest declares no service or
        // another class for the action.
        assertEquals(kind.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return Robolectric.buildService(kind, intent).create().get();
    }

    /** The data of a push message as name/value pairs. */
    static Bundle data(String... namesAndValues) {
        Bundle data = new Bundle();
        // Values go in as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            data.putString(namesAndValues[i], namesAndValues[i + 1]);
        }
        return data;
    }

    /** The notification posted under the message id (the code's default id is "0"). */
    static Notification posted(Context context, String messageId) {
        // The service posts under the message id's hashCode, so the default id "0" is looked up as
        // 48.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(messageId.hashCode());
    }

    static Intent tap(Notification n) {
        // The intent the content PendingIntent was built from, as the system would send it on a
        // tap.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Target screen, pagename, param and messageid of a tap intent. */
    static String route(Intent tap) {
        // A missing extra prints as "null"; an empty one leaves two spaces side by side, as in
        // ".MainActivity   0".
        return tap.getComponent().getShortClassName() + " " + tap.getStringExtra("pagename") + " "
                + tap.getStringExtra("param") + " " + tap.getStringExtra("messageid");
    }

    /** The expanded lines, each followed by its bold and coloured parts. */
    static String[] lines(Notification n) {
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] out = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            StringBuilder line = new StringBuilder(lines[i]);
            Spanned s = (Spanned) lines[i];
            // Each span adds a tag and then the text it covers, in the order getSpans returns
            // them.
            for (Object span : s.getSpans(0, s.length(), Object.class)) {
                // A ForegroundColorSpan is written as eight hex digits, such as " #FFC62828:-100".
                // Any other span is cast to StyleSpan, so a span of a third kind would throw
                // ClassCastException.
                line.append(span instanceof ForegroundColorSpan
                        ? String.format(" #%08X:", ((ForegroundColorSpan) span).getForegroundColor())
                        : ((StyleSpan) span).getStyle() == Typeface.BOLD ? " bold:" : " ?:")
                        .append(s, s.getSpanStart(span), s.getSpanEnd(span));
            }
            out[i] = line.toString();
        }
        return out;
    }

    @Test
    public void aMessageWithABodyPostsItsStyledSummaryAndOpensThePreviewPage() {
        // A login token is set so the message reaches a logged-in user.
        settings.loginToken = "{}";
        service.onMessageReceived(new RemoteMessage(data("messageid", "42", "title", "Paid",
                "summary", "-100. Paid\nFee: 1", "body", "Hello", "param", "a=1")));
        Notification n = posted(service, "42");
        assertEquals("BCELONE_MESSAGE", n.getChannelId());
        assertEquals("Paid", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Two summary lines give two entries; the first line's amount carries both a bold span and
        // a colour span.
        assertArrayEquals(new String[]{"-100. Paid bold:-100 #FFC62828:-100", "Fee: 1 bold:Fee"}, lines(n));
        PageActivity page = Robolectric.buildActivity(PageActivity.class, tap(n)).setup().get();
        assertEquals("https://appassets.androidplatform.net/PREVIEW.html?versioncode=416&lang=1&body=SGVsbG8=&a=1",
                shadowOf(page.pageFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void loginRequiredWithoutABodyOpensTheLoginScreenOrWhenLoggedInTheMainScreen() {
        // When the user is not logged in, the tap opens the login screen and carries the page
        // name, the param and the default message id.
        service.onMessageReceived(new RemoteMessage(data("loginrequired", "1", "summary", "-1. x",
                "pagename", "CARD.html", "param", "x=1")));
        Notification n = posted(service, "0");
        assertEquals(".BcelOneLogin CARD.html x=1 0", route(tap(n)));
        assertNull(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        settings.loginToken = "{}";
        // Logged in and with no body, the same kind of message opens the main screen with an empty
        // page and an empty param.
        service.onMessageReceived(new RemoteMessage(data("loginrequired", "1")));
        assertEquals(".MainActivity   0", route(tap(posted(service, "0"))));
    }

    @Test
    public void aNamedPageOpensWithItsParamWheneverABodyCame() {
        // A body and a pagename together send the tap straight to PageActivity with that page,
        // even with loginrequired set.
        service.onMessageReceived(new RemoteMessage(data("messageid", "7", "loginrequired", "1", "body", "B",
                "pagename", "MESSAGE.html", "param", "id=7", "summary", "100. In\nnote")));
        Notification n = posted(service, "7");
        assertEquals(".PageActivity MESSAGE.html id=7 7", route(tap(n)));
        // This positive amount gets a different colour from the negative one in the first test.
        assertArrayEquals(new String[]{"100. In bold:100 #FF2E7D32:100", "note bold:note"}, lines(n));
    }
}
