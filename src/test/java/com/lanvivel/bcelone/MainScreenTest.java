/*
 * Tests of the main screen: back-key handling, the start page with a pushed page on top, the
 * startup permission request, and the cases that send the user to login. setUp signs a card page
 * and a home page and stores a token. tearDown stops the server and restores the default Locale
 * saved when the test object was built. nextScreen is shared with the other screen tests.
 */
package com.lanvivel.bcelone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Captured per test instance before any test body runs, so tearDown can put back whatever
     * language a test left applied.
     */
    private final Locale locale = Locale.getDefault();
    private ApiServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        settings = TestApp.signedBundle(server, "CARD.html", "<html></html>", "HOME.html", "<html></html>");
        settings.loginToken = "{}";
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    /** The next screen the app started, skipping system screens such as the permission request. */
    static Intent nextScreen(Activity activity) {
        // Each getNextStartedActivity call removes one intent, so skipped intents are consumed and
        // a later call continues after the one returned.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Builds a main screen, checks that it loaded no page, and returns the class name of the
     * screen it started instead. It throws NullPointerException if nothing was started.
     */
    private String loginOpened() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        return nextScreen(activity).getComponent().getClassName();
    }

    @Test
    public void backGoesToThePageThenAsksInTheStoredLanguageThenExits() {
        // The stored language vi shows up as lang=2 in the page URL, where the default gives
        // lang=1.
        settings.language = "vi";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://appassets.androidplatform.net/CARD.html?versioncode=416&lang=2", shadowOf(webView).getLastLoadedUrl());
        // Progress 100 marks the page as loaded, so the next back press is handed to the page's
        // onBack function.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        activity.onBackPressed();
        assertEquals("onBack()", shadowOf(webView).getLastEvaluatedJavascript());

        // A console error saying onBack is not defined makes the screen fall back to WebView
        // history: one goBack while it can go back.
        ConsoleMessage noOnBack = new ConsoleMessage("Uncaught ReferenceError: onBack is not defined", "", 1, ConsoleMessage.MessageLevel.ERROR);
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebChromeClient().onConsoleMessage(noOnBack);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // With no history left, the next back press shows the exit prompt in the stored language,
        // and only a second press finishes the screen.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(noOnBack);
        activity.onBackPressed();
        assertEquals("Nhấn quay lại lần nữa để thoát", ShadowToast.getTextOfLatestToast().toString());
        // Matching the string resource as well shows the prompt came from the Vietnamese
        // resources.
        assertEquals("Nhấn quay lại lần nữa để thoát", activity.getString(R.string.press_back_to_exit));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheStoredStartPageAPushedPageOnTopAndAsksForMissingPermissions() {
        // The stored start page replaces CARD.html. The pagename and param extras are not loaded
        // here but are passed on to a PageActivity started on top.
        settings.startPage = "HOME.html";
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pagename", "MESSAGE.html").putExtra("param", "id=7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("https://appassets.androidplatform.net/HOME.html?versioncode=416&lang=1",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        Intent top = nextScreen(activity);
        assertEquals(PageActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("MESSAGE.html", top.getStringExtra("pagename"));
        assertEquals("id=7", top.getStringExtra("param"));
        // The whole startup set is requested in this order while none of it is granted.
        String[] startup = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE};
        assertArrayEquals(startup, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once all of them are granted, a fresh main screen requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(startup);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void noLoginATamperedOrUnsignedPageOpensTheLoginScreen() throws Exception {
        // Three roads to login: no token, a signed page changed after signing, and a start page
        // that was never signed.
        settings.loginToken = null;
        assertEquals(BcelOneLogin.class.getName(), loginOpened());
        settings.loginToken = "{}";
        TestApp.write(new File(settings.workPath, "CARD.html"), "<html>changed</html>");
        assertEquals(BcelOneLogin.class.getName(), loginOpened());
        settings.startPage = "NEW.html";
        TestApp.write(new File(settings.workPath, "NEW.html"), "<html></html>");
        assertEquals(BcelOneLogin.class.getName(), loginOpened());
    }

    @Test
    public void aSessionIdleForHalfAnHourLogsOutOnResume() {
        // A last session 31 minutes old, past half an hour, makes setup clear the token and open
        // login.
        settings.putSecureValue(RuntimeEnvironment.getApplication(), "LASTSESSION",
                String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(settings.loginToken);
        assertEquals(BcelOneLogin.class.getName(), nextScreen(controller.get()).getComponent().getClassName());

        settings.loginToken = "{}";
        // A pause followed straight away by resume must keep the token that was set again.
        controller.pause().resume();
        assertNotNull(settings.loginToken);
    }
}
