/*
 * Tests of the screen that shows outside web pages: opening it from the main screen's bridge with
 * and without a title, pull to reload, going back through history before closing, and the outside
 * page's own bridge. setUp signs a one-page bundle, sets a token and builds the main screen that
 * the tests open pages from.
 */
package com.lanvivel.bcelone;

import static com.lanvivel.bcelone.MainScreenTest.nextScreen;
import static com.lanvivel.bcelone.PageActivityTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;
import unnamed.ExternalWebFragment;

@RunWith(RobolectricTestRunner.class)
public class PageExternalActivityTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // The token is set on the returned settings before the main screen is built, so it starts
        // without a login redirect.
        TestApp.signedBundle(server, "CARD.html", "<html></html>").loginToken = "{}";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PageExternalActivity open(Intent intent) {
        // Fails at once if the bridge started another screen; otherwise the intent is used
        // unchanged.
        assertEquals(PageExternalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PageExternalActivity.class, intent).setup().get();
    }

    @Test
    public void anExternalPageShowsItsTitleReloadsOnPullAndGoesBackBeforeClosing() throws Exception {
        // Without a title only the URL is checked, through the fragment's url field.
        bridge(main).showPopupExternal("https://site.test/a");
        assertEquals("https://site.test/a", open(nextScreen(main)).webFragment.url);
        bridge(main).showPopupExternal("https://site.test/b", "Help");
        PageExternalActivity page = open(nextScreen(main));
        assertEquals("Help", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("https://site.test/b", shadowOf(webView).getLastLoadedUrl());

        // The listener a finished pull calls: the spinner's last animation frame is never drawn here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so reflection is the only way in here; a
        // renamed field breaks this test.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swiperefresh))).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        shadowOf(webView).setCanGoBack(true);
        // With history, back goes back one page and keeps the screen open; without history, it
        // finishes the screen.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theExternalPagesBridgeOpensAnotherThatUpCloses() {
        bridge(main).showPopupExternal("https://site.test/b", "Help");
        PageExternalActivity page = open(nextScreen(main));
        // Outside pages get their own bridge class, registered under the same name B1Handler.
        ExternalWebFragment.JsBridge external = (ExternalWebFragment.JsBridge) shadowOf(
                (WebView) page.findViewById(R.id.webView)).getJavascriptInterface("B1Handler");
        external.showPopupExternal("https://site.test/c", "More");
        PageExternalActivity more = open(nextScreen(page));
        assertEquals("More", more.title);
        // The toolbar's up button finishes only the topmost page, and closePopup on the first
        // page's bridge finishes that page.
        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
        external.closePopup();
        assertTrue(page.isFinishing());
    }
}
