/*
 * Tests a deep link opened while logged out. The page screen sends the user to login, the login
 * page hands its data to the bridge, and the saved link then opens behind the main screen. setUp
 * builds a signed bundle of login, card and payment pages through TestApp.signedBundle with a
 * running ApiServer, and tearDown stops that server.
 */
package com.lanvivel.bcelone;

import static com.lanvivel.bcelone.PageActivityTest.ASSETS;
import static com.lanvivel.bcelone.PageActivityTest.bridge;
import static com.lanvivel.bcelone.PageActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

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
public class BcelOneLoginTest {
    private ApiServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        settings = TestApp.signedBundle(server, "LOGIN.html", "<html></html>", "CARD.html", "<html></html>",
                "ONEPAYSCAN.html", "<html></html>");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLinkBeforeLoginOpensAfterThePageHandsOverTheLogin() {
        // setClass names PageActivity directly, so this link skips intent resolution through the
        // manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("onepay://x/C0DE"))
                .setClass(RuntimeEnvironment.getApplication(), PageActivity.class);
        PageActivity deepLink = Robolectric.buildActivity(PageActivity.class, link).setup().get();
        // No login token is set in this test, so the first screen the page starts is the login
        // screen.
        Intent redirect = MainScreenTest.nextScreen(deepLink);
        BcelOneLogin login = Robolectric.buildActivity(BcelOneLogin.class, redirect).setup().get();
        assertEquals(ASSETS + "LOGIN.html?versioncode=416&lang=1", loaded(login));

        // Passing login data through the page's bridge must store it as the token, finish the
        // login screen and start the main screen.
        bridge(login).setLoginData("{\"user\":\"A\"}");
        assertEquals("{\"user\":\"A\"}", settings.loginToken);
        assertTrue(login.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, MainScreenTest.nextScreen(main)).setup().get();
        // The main screen then starts the page screen for the remembered link, which gets the same
        // URL a logged-in link gets in PageActivityTest.
        assertEquals(ASSETS + "ONEPAYSCAN.html?versioncode=416&lang=1&qr=QzBERQ==&param=L0MwREU=", loaded(page));
    }
}
