/*
 * Hosts a swipe-to-refresh WebView page in a fragment and exposes a small script bridge to it.
 * newInstance stores the URL, title and delay flag as arguments, and onCreate reads them back.
 * onCreateView then finds the views and calls loadWebView, unless loading is delayed; in that case
 * it waits until setUserVisibleHint reports the fragment visible. loadWebView runs once,
 * installing the clients, cookies and JsBridge before loading the URL. Results of intents started
 * through launchIntent come back through handleActivityResult to JsBridge.onActivityResult, which
 * hands the chosen file URIs to the pending filePathCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivel.bcelone.PageExternalActivity;
import com.lanvivel.bcelone.R;

public class ExternalWebFragment extends Fragment {

    public WebView webView;
    public String url;
    public String title;
    public SwipeRefreshLayout swipeRefresh;
    public Context appContext;
    public JsBridge jsBridge;
    /**
     * Set when the fragment is shown before its view exists, so that onCreateView loads the page
     * later.
     */
    public boolean pendingLoad = false;
    /**
     * Becomes true in onCreateView once the WebView has been found; loadWebView needs that view.
     */
    public boolean viewCreated = false;
    /**
     * Guards loadWebView, so the clients and the bridge are installed and the URL is loaded only
     * once per fragment.
     */
    public boolean webViewLoaded = false;
    /**
     * Comes from the delayload argument; when true, the page waits until the fragment is shown.
     */
    public boolean delayLoad = false;
    public final String TAG = "WebFragmentExternal";
    public final ActivityResultLauncher<Intent> intentLauncher;
    private void loadWebView() {
        if (webViewLoaded)
            return;
        webViewLoaded = true;
        try {
            webView.setWebChromeClient(new BaseWebChromeClient(getActivity(), this, null));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            // Every link is loaded in this same WebView, and returning true stops the default
            // handling. When a page finishes, the pull-to-refresh spinner is stopped.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            jsBridge = new JsBridge(appContext);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            // Page scripts reach the bridge as B1Handler. Only its @JavascriptInterface methods,
            // showPopupExternal and closePopup, can be called from script.
            webView.addJavascriptInterface(jsBridge, "B1Handler");
            webView.loadUrl(url);
        }
        catch (Exception e) {
        }
    }

    /**
     * Create new instance
     * @param url Url to load
     * @param title Page title
     * @param delayLoad Whether loading waits until the fragment becomes visible
     * @return Fragment
     */
    public static ExternalWebFragment newInstance(String url, String title, boolean delayLoad) {
        ExternalWebFragment fragment = new ExternalWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title",title);
        args.putBoolean("delayload", delayLoad);
        fragment.setArguments(args);
        return fragment;
    }

    public ExternalWebFragment() {
        // Registered in the constructor because the Activity Result API needs registration before
        // the fragment is created; results go to handleActivityResult.
        intentLauncher = registerForActivityResult(new IntentResultContract(),
                result -> {
                    handleActivityResult(result);
                });
    }

    /**
     * Static accessor that lets JsBridge read the application context stored in onAttach.
     */
    public static Context getAppContext(ExternalWebFragment fragment) {
        return fragment.appContext;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the fragment is shown before onCreateView has run, the load is deferred through
        // pendingLoad; after that, it happens at once. For example, with delayLoad true and an
        // early show, pendingLoad becomes true and onCreateView loads the page. Hiding the
        // fragment does nothing.
        if (isVisibleToUser) {
            if (!viewCreated)
                pendingLoad = true;
            else {
                loadWebView();
            }
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted permission reloads the page so its content can try again; other results go to
        // the default handling.
        if (PermissionHelper.isPermissionGranted(requestCode, grantResults))
            webView.reload();
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public final void reloadPage() {
        webView.reload();
    }
    /** Goes back in the page's history; true when there is none left, so the screen may close. */
    public boolean canGoBackInPage() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    public void launchIntent(Intent intent) {
        intentLauncher.launch(intent);
    }
    public class JsBridge {

        public ValueCallback<Uri[]> filePathCallback;
        public Context context;
        public JsBridge(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void showPopupExternal(String pagename, String title) {
            // Opens PageExternalActivity with the page name and title as extras, building the
            // intent from the application context stored in onAttach.
            ExternalWebFragment.this.startActivity(new Intent(getAppContext(ExternalWebFragment.this), PageExternalActivity.class)
                    .putExtra("pagename",pagename)
                    .putExtra("title",title));
        }

        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Only request code 400 is handled, and handleActivityResult always passes that code.
            // A null intent delivers an empty array, and a data URI delivers a one-element array.
            // Clip data delivers one URI per item, so three picked items give an array of length
            // three. An intent with neither delivers null.
            if (requestCode == 400) {
                if (filePathCallback != null) {
                    Uri[] result = null;
                    if (intent == null) {
                        filePathCallback.onReceiveValue(new Uri[]{});
                    }
                    else {
                        if (intent.getData() != null)
                            result = new Uri[]{intent.getData()};
                        else if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                            result = new Uri[intent.getClipData().getItemCount()];
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++)
                                result[i] = intent.getClipData().getItemAt(i).getUri();
                        }
                        filePathCallback.onReceiveValue(result);
                    }
                }
                // Cleared after every request-400 result, so a later request can install a fresh
                // callback.
                filePathCallback = null;
            }
        }

        @JavascriptInterface
        public void closePopup() {
            // Script can close the whole hosting activity, not just this fragment.
            ExternalWebFragment.this.getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept rather than the activity, and the bridge and popup
        // intents use it.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle written by newInstance.
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        delayLoad = getArguments().getBoolean("delayload");
        // The title is set only when the activity has a framework action bar.
        if (title!=null && getActivity().getActionBar() != null){
            getActivity().getActionBar().setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_swiperefresh, container, false);
        webView = view.findViewById(R.id.webView);
        // File and content access are enabled before any load, because loadWebView may run just
        // below.
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        viewCreated = true;
        // Loads now unless loading is delayed and the fragment has not yet been shown.
        if (!delayLoad || this.pendingLoad)
            loadWebView();
        swipeRefresh.setOnRefreshListener(this::reloadPage);
        return view;
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView releases its resources; any exception is ignored so that
        // super.onDestroy still runs.
        try {
            if (webView!= null)
                webView.destroy();
        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    private void handleActivityResult(Intent intent) {
        // A returned intent goes through the bridge's request-400 path. No intent hands null to
        // the pending callback and clears it.
        if (intent != null) {
            jsBridge.onActivityResult(400, Activity.RESULT_OK, intent);
        }
        else {
            if (jsBridge.filePathCallback != null) {
                jsBridge.filePathCallback.onReceiveValue(null);
                jsBridge.filePathCallback = null;
            }
        }
    }

}
