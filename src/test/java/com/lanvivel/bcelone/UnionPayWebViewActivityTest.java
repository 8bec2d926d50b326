/*
 * Drives UnionPayWebViewActivity as opened from the main screen's page. setUp logs in and calls
 * the bridge's showPopupUnionPay with a start, a front-pay and an auth URL and an auth code. It
 * then builds the pay screen from the intent the main screen started for a result. Tests feed URLs
 * to the pay WebView's client and check three things: what it loads, whether it closes, and what
 * JavaScript the opener's page then receives.
 */
package com.lanvivel.bcelone;

import static com.lanvivel.bcelone.PageActivityTest.bridge;
import static com.lanvivel.bcelone.PageActivityTest.nextForResult;
import static com.lanvivel.bcelone.PageActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.WebFragmentTest.request;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UnionPayWebViewActivityTest {
    private ApiServer server;
    private MainActivity main;
    private IntentForResult started;
    private UnionPayWebViewActivity pay;
    private WebView payView;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Marks the user logged in before the main screen is built.
        TestApp.signedBundle(server, "CARD.html", "<html></html>").loginToken = "{}";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).showPopupUnionPay("https://pay.test/start", "Card", "UA/1", "https://pay.test/front",
                "AC9", "https://pay.test/auth");
        started = nextForResult(main);
        pay = Robolectric.buildActivity(UnionPayWebViewActivity.class, started.intent).setup().get();
        payView = pay.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The pay page navigates to the url; returns what the opener's page was then told. */
    private String navigate(String url) {
        WebViewClient client = shadowOf(payView).getWebViewClient();
        // A URL the pay screen claims returns true and finishes the screen; its result is then
        // handed to the main screen as the system would, and the main screen passes it on to its
        // page.
        assertTrue(client.shouldOverrideUrlLoading(payView, request(url)));
        assertTrue(pay.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return shadowOf(webView(main)).getLastEvaluatedJavascript();
    }

    @Test
    public void anAuthCodeUrlGetsTheCodeAndAFrontPayUrlReachesThePage() {
        assertEquals("https://pay.test/start", shadowOf(payView).getLastLoadedUrl());
        assertEquals("Card", pay.getSupportActionBar().getTitle());
        WebViewClient client = shadowOf(payView).getWebViewClient();
        // An auth URL whose redirectUrl is on the pay host is answered by loading that redirect
        // with respCode=00 and the given auth code appended, and the screen stays open.
        assertTrue(client.shouldOverrideUrlLoading(payView, request("https://pay.test/auth?redirectUrl=https%3A%2F%2Fpay.test%2Fback")));
        assertEquals("https://pay.test/back?respCode=00&userAuthCode=AC9", shadowOf(payView).getLastLoadedUrl());
        assertFalse(pay.isFinishing());
        // A URL on another host returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(payView, request("https://shop.test/next")));
        // A URL under the front-pay URL closes the screen; the quoting of the argument escapes
        // each slash as \/.
        assertEquals("frontPayUrlIntercepted(\"https:\\/\\/pay.test\\/front\\/ok\")", navigate("https://pay.test/front/ok"));
    }

    @Test
    public void anAuthCodeUrlWithoutRedirectOrWithOneToAnotherHostClosesWithAnErrorForThePage() {
        WebViewClient client = shadowOf(payView).getWebViewClient();
        // A redirect to another host is swallowed: true is returned, but nothing new loads.
        assertTrue(client.shouldOverrideUrlLoading(payView, request("https://pay.test/auth?redirectUrl=https%3A%2F%2Fshop.test%2Fback")));
        assertEquals("https://pay.test/start", shadowOf(payView).getLastLoadedUrl());
        // With no redirectUrl at all, the screen closes and the page gets unionPayWebViewError.
        assertEquals("unionPayWebViewError(\"No redirectUrl found for GET_AUTH_CODE_URL\")", navigate("https://pay.test/auth?x=1"));
    }
}
