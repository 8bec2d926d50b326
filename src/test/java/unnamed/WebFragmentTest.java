/*
 * Robolectric tests check that the app's WebView passes file-chooser results back to a page's file
 * input, and that links outside the app's pages go to a system viewer. Each test starts a local
 * ApiServer with a signed bundle whose page has a multiple file input, then builds MainActivity,
 * and tearDown stops the server. The choose helper drives the page's WebChromeClient chooser and
 * feeds a fake activity result back. The request helper builds a navigation request for the
 * WebViewClient.
 */
package unnamed;

import static com.lanvivel.bcelone.PageActivityTest.nextForResult;
import static com.lanvivel.bcelone.PageActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvivel.bcelone.MainActivity;
import com.lanvivel.bcelone.PageExternalActivity;
import com.lanvivel.bcelone.TestApp;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two distinct content Uris, so the tests can check both which files arrive and in what order.
     */
    private final Uri photo = Uri.parse("content://media/1");
    private final Uri scan = Uri.parse("content://media/2");
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // The bundle and login token are set before MainActivity is built, so they exist when
        // setup() creates the activity.
        TestApp.signedBundle(server, "CARD.html", "<html><input type=file multiple></html>").loginToken = "{}";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A navigation request as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        // Every answer is fixed (main frame, GET, with a gesture, no redirect, no headers), so
        // only the URL varies between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Taps a page's file input, answers the chooser and returns what the input received. */
    private Uri[] choose(Activity activity, int resultCode, Intent chosen) {
        // The array lets the lambda write the result. It starts as Uri.EMPTY, so a callback given
        // null can be told apart from one never called.
        Uri[][] received = {{Uri.EMPTY}};
        ValueCallback<Uri[]> input = uris -> received[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebView page = webView(activity);
        // A true return means the client has taken the callback and will answer it later.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, params));
        IntentForResult chooser = nextForResult(activity);
        // The chooser intent must allow multiple picks, because the params ask for
        // MODE_OPEN_MULTIPLE.
        assertTrue(chooser.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Delivering the result to the activity is what should invoke the input callback.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, chosen);
        return received[0];
    }

    @Test
    public void theChosenFilesOrNoneReachThePagesFileInput() {
        Intent two = new Intent();
        two.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(photo)));
        two.getClipData().addItem(new ClipData.Item(scan));
        // Two ClipData items must arrive as both Uris, in insertion order.
        assertArrayEquals(new Uri[]{photo, scan}, choose(main, Activity.RESULT_OK, two));
        // A cancelled chooser must give null rather than an empty array.
        assertNull(choose(main, Activity.RESULT_CANCELED, null));

        PageExternalActivity external = Robolectric.buildActivity(PageExternalActivity.class, new Intent(app, PageExternalActivity.class)
                .putExtra("pagename", "https://site.test/form")).setup().get();
        // The result carries only setData and no ClipData, so the single data Uri must arrive as a
        // one-element array.
        assertArrayEquals(new Uri[]{photo}, choose(external, Activity.RESULT_OK, new Intent().setData(photo)));
    }

    @Test
    public void linksOutsideTheAppsPagesGoToTheSystemViewer() {
        WebView page = webView(main);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // False means the app's own asset host loads inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page, request("https://appassets.androidplatform.net/HOME.html")));
        // True means the WebView does not load the tel link.
        assertTrue(client.shouldOverrideUrlLoading(page, request("tel:021123")));
        Intent viewer;
        // Other activities may have been started first, so they are skipped until the ACTION_VIEW
        // intent appears.
        do {
            viewer = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(viewer.getAction()));
        assertEquals(Uri.parse("tel:021123"), viewer.getData());
        // NEW_TASK must be set on the viewer intent.
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
