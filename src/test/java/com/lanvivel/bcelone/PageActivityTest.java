/*
 * Tests of the page screen: popups with and without results, pages allowed without login, payment
 * and voucher links resolved through the manifest, and keyboard events. It also provides helpers
 * that other tests import: the WebView, the B1Handler bridge, the last loaded URL and the next
 * start for a result. setUp signs six pages, and each test sets the login token itself.
 */
package com.lanvivel.bcelone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.ApiServer;
import unnamed.AppSettings;
import unnamed.WebBridge;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    /**
     * The origin under which every bundle page loads; other test classes use it through static
     * import.
     */
    static final String ASSETS = "https://appassets.androidplatform.net/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        settings = TestApp.signedBundle(server, "CARD.html", "<html></html>", "POPUP.html", "<html></html>",
                "ONEPAYSCAN.html", "<html></html>", "CLAIMVOUCHER.html", "<html></html>",
                "ONECARE.html", "<html></html>", "PREVIEW.html", "<html></html>");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    public static WebBridge bridge(Activity activity) {
        // The object registered under the JavaScript name B1Handler. The cast fails if a screen
        // registers another type there.
        return (WebBridge) shadowOf(webView(activity)).getJavascriptInterface("B1Handler");
    }

    public static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The next screen started for a result, skipping the permission request. */
    public static IntentForResult nextForResult(Activity activity) {
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // Permission requests are also started for a result, so they are skipped. The loop
            // returns null once the queue is empty.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** Hands a link to the system: the manifest picks the screen, which is then started with it. */
    private PageActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity finds the activity whose manifest filter matches the browsable link. If
        // nothing matches, the test fails with NullPointerException.
        String screen = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PageActivity.class.getName(), screen);
        return Robolectric.buildActivity(PageActivity.class, view.setClassName(app, screen)).setup().get();
    }

    private PageActivity page(Intent extras) {
        // setClass replaces any component already on the intent, so an intent captured from
        // another screen can be reused as it is.
        return Robolectric.buildActivity(PageActivity.class, extras.setClass(app, PageActivity.class)).setup().get();
    }

    @Test
    public void aPopupForResultReturnsItsResultToTheOpenersPage() {
        settings.loginToken = "{}";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // cb7 is the callback id the opener's page gets back together with the popup's result.
        bridge(main).showPopupForResult("POPUP.html", "a=1", "cb7");
        IntentForResult request = nextForResult(main);
        PageActivity popup = page(request.intent);
        assertEquals(ASSETS + "POPUP.html?versioncode=416&lang=1&a=1", loaded(popup));
        bridge(popup).closePopupWithResult("done");
        assertTrue(popup.isFinishing());
        // Robolectric does not route results between activities, so the popup's result code and
        // intent are handed to the opener by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // The opener calls onPopupResult with the callback id and the result, each as a JavaScript
        // string.
        assertEquals("onPopupResult(\"cb7\",\"done\")", shadowOf(webView(main)).getLastEvaluatedJavascript());
    }

    @Test
    public void showPopupOpensThePageAndClosePopupClosesIt() {
        settings.loginToken = "{}";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).showPopup("POPUP.html", "b=2");
        PageActivity popup = page(MainScreenTest.nextScreen(main));
        assertEquals(ASSETS + "POPUP.html?versioncode=416&lang=1&b=2", loaded(popup));
        bridge(popup).closePopup();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void pagesOpenWithoutALoginOnlyAsTheBundleAndTheIntentAllow() {
        // No token is set in this test. ONECARE loads as it is, and PREVIEW loads only when the
        // intent sets loginRequire to false; otherwise the screen starts login instead.
        assertEquals(ASSETS + "ONECARE.html?versioncode=416&lang=1", loaded(page(new Intent().putExtra("pagename", "ONECARE.html"))));
        Intent preview = new Intent().putExtra("pagename", "PREVIEW.html").putExtra("param", "body=SGk=");
        assertEquals(ASSETS + "PREVIEW.html?versioncode=416&lang=1&body=SGk=", loaded(page(new Intent(preview).putExtra("loginRequire", false))));
        PageActivity needsLogin = page(preview);
        assertNull(loaded(needsLogin));
        assertEquals(BcelOneLogin.class.getName(), MainScreenTest.nextScreen(needsLogin).getComponent().getClassName());
        // With its file deleted, CLAIMVOUCHER, which loads without a token below, is refused and
        // sends the user to login.
        new File(settings.workPath, "CLAIMVOUCHER.html").delete();
        PageActivity voucher = page(new Intent().putExtra("pagename", "CLAIMVOUCHER.html"));
        assertNull(loaded(voucher));
        assertEquals(BcelOneLogin.class.getName(), MainScreenTest.nextScreen(voucher).getComponent().getClassName());
    }

    @Test
    public void paymentAndVoucherLinksOpenTheirPages() {
        settings.loginToken = "{}";
        // Both forms of a link to code C0DE give the same qr value. param differs because it
        // follows the link's path.
        assertEquals(ASSETS + "ONEPAYSCAN.html?versioncode=416&lang=1&qr=QzBERQ==&param=L0MwREU=", loaded(open("onepay://x/C0DE")));
        assertEquals(ASSETS + "ONEPAYSCAN.html?versioncode=416&lang=1&qr=QzBERQ==&param=L3FyL0MwREU=",
                loaded(open("https://bank.example/qr/C0DE")));
        settings.loginToken = null;
        // Voucher links still load after the token is cleared.
        assertEquals(ASSETS + "CLAIMVOUCHER.html?versioncode=416&lang=1&voucherid=Vjk=&param=L1Y5", loaded(open("onecash://x/V9")));
        assertEquals(ASSETS + "CLAIMVOUCHER.html?versioncode=416&lang=1&voucherid=Vjk=&param=L29uZWNhc2gvVjk=",
                loaded(open("https://bank.example/onecash/V9")));
        assertNull(loaded(open("https://bank.example/qr//"))); // no code: no payment page, and no crash
        // An empty voucher id likewise loads nothing.
        assertNull(loaded(open("https://bank.example/onecash//")));
    }

    @Test
    public void theKeyboardShowingOrHidingReachesThePage() {
        settings.loginToken = "{}";
        PageActivity popup = page(new Intent().putExtra("pagename", "POPUP.html"));
        for (boolean shown : new boolean[]{true, false}) {
            // Insets with the keyboard visible and then hidden must reach the page as
            // keyboardShown(true) and then keyboardShown(false).
            ViewCompat.dispatchApplyWindowInsets(popup.getWindow().getDecorView(),
                    new WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.ime(), shown).build());
            assertEquals("keyboardShown(" + shown + ")", shadowOf(webView(popup)).getLastEvaluatedJavascript());
        }
    }
}
