/*
 * Checks that the main screen loads the signed start page only while the bundle is untouched.
 * setUp signs a card page that loads a script and stores a login token, so only the file contents
 * vary between tests. tearDown stops the server.
 */
package com.lanvivel.bcelone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;
import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ApiServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        settings = TestApp.signedBundle(server, "CARD.html", "<html><script src=\"app.js\"></script></html>",
                "app.js", "function onBack() {}");
        // A non-null token keeps the main screen from redirecting to login, so a redirect in these
        // tests comes only from the bundle check.
        settings.loginToken = "{}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextScreen(MainActivity activity) {
        // Drains started intents and skips those without a component, such as the permission
        // request. It returns null once none is left.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void loadsTheSignedStartPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://appassets.androidplatform.net/CARD.html?versioncode=416&lang=1",
                shadowOf(webView).getLastLoadedUrl());
        // Null means the screen started nothing after loading the page.
        assertNull(nextScreen(activity));
    }

    @Test
    public void aTamperedBundleOpensTheLoginScreen() throws Exception {
        // Rewriting app.js after signing must fail the bundle check, so the test expects no page
        // load and the login screen instead.
        TestApp.write(new File(settings.workPath, "app.js"), "function onBack() { steal(); }");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(BcelOneLogin.class.getName(), nextScreen(activity).getComponent().getClassName());
    }
}
