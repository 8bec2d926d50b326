/*
 * Tests of the landscape page screen: showPopupLandscape opens it, it loads the page with its
 * param, the manifest declares it landscape, and it passes on the outcome of a card payment web
 * screen. setUp signs two pages and sets a token.
 */
package com.lanvivel.bcelone;

import static com.lanvivel.bcelone.MainScreenTest.nextScreen;
import static com.lanvivel.bcelone.PageActivityTest.ASSETS;
import static com.lanvivel.bcelone.PageActivityTest.bridge;
import static com.lanvivel.bcelone.PageActivityTest.loaded;
import static com.lanvivel.bcelone.PageActivityTest.nextForResult;
import static com.lanvivel.bcelone.PageActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.WebFragmentTest.request;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PassBookActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        TestApp.signedBundle(server, "CARD.html", "<html></html>", "BOOK.html", "<html></html>").loginToken = "{}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showPopupLandscapeOpensThePageInLandscape() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).showPopupLandscape("BOOK.html", "m=3");
        Intent landscape = nextScreen(main);
        PassBookActivity book = Robolectric.buildActivity(PassBookActivity.class, landscape).setup().get();
        assertEquals(ASSETS + "BOOK.html?versioncode=416&lang=1&m=3", loaded(book));
        // Orientation is read from the manifest entry of the started component, not from the
        // running activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                book.getPackageManager().getActivityInfo(landscape.getComponent(), 0).screenOrientation);
    }

    @Test
    public void theLandscapePageGetsTheCardPaymentsFrontPayUrl() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).showPopupLandscape("BOOK.html", "m=3");
        PassBookActivity book = Robolectric.buildActivity(PassBookActivity.class, nextScreen(main)).setup().get();
        // Of these arguments only the fourth, the front-pay URL, is exercised below.
        bridge(book).showPopupUnionPay("https://pay.test/start", "Card", "UA/1", "https://pay.test/front",
                "AC9", "https://pay.test/auth");
        IntentForResult started = nextForResult(book);
        UnionPayWebViewActivity pay = Robolectric.buildActivity(UnionPayWebViewActivity.class, started.intent).setup().get();
        WebView payView = pay.findViewById(R.id.webview);
        // Loading a URL under the front-pay URL is intercepted (true) and finishes the pay screen
        // with a result.
        assertTrue(shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, request("https://pay.test/front/ok")));
        assertTrue(pay.isFinishing());
        // The result is handed over by hand. The landscape page then calls frontPayUrlIntercepted
        // with the URL, each slash escaped with a backslash as in JSON.
        shadowOf(book).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("frontPayUrlIntercepted(\"https:\\/\\/pay.test\\/front\\/ok\")",
                shadowOf(webView(book)).getLastEvaluatedJavascript());
    }
}
