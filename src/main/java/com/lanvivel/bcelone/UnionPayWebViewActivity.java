/*
 * Shows a web page in a WebView configured from the launching Intent's extras, and steps in on
 * navigations to known URL prefixes. A navigation matching a getAuthCodeUrls prefix is answered in
 * the app: the page's redirectUrl is loaded with an auth code appended, or the activity ends with
 * an error result. A navigation matching a frontPayUrls prefix ends the activity and returns that
 * URL. Pull-to-refresh reloads the page, and a spinner tracks loading progress.
 */
package com.lanvivel.bcelone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Objects;

public class UnionPayWebViewActivity extends SecurAppCompatActivity {

    public WebView webView;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * toString() on a Class includes the "class " prefix and the full package name, so log tags
     * are longer than a simple name.
     */
    public static final String TAG = UnionPayWebViewActivity.class.toString();

    public final void reloadWebView() {
        webView.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unionpay_webview);

        Intent intent = getIntent();
        String pageUrl = intent.getStringExtra("pageUrl");
        String pageTitle = intent.getStringExtra("pageTitle");
        String userAgent = intent.getStringExtra("userAgent");
        // Both prefix arrays may be absent, and shouldOverrideUrlLoading skips a check whose array
        // is null.
        String[] frontPayUrls = intent.getStringArrayExtra("frontPayUrls");
        String authCode = intent.getStringExtra("authCode");
        String[] getAuthCodeUrls = intent.getStringArrayExtra("getAuthCodeUrls");

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pageTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this::reloadWebView);

        ProgressBar loadingSpinner = findViewById(R.id.loading_spinner);

        webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are enabled, and the user agent comes from the caller's
        // "userAgent" extra.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(userAgent);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress below 100 shows the spinner. Reaching 100 hides it and also ends a
                // pull-to-refresh.
                if (progress < 100) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                } else {
                    loadingSpinner.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Matching is by plain prefix. Auth-code prefixes are checked before front-pay
                // prefixes, so a URL matching both is treated as an auth-code request.
                String url = request.getUrl().toString();

                if (getAuthCodeUrls != null) {
                    for (String getAuthCodeUrl : getAuthCodeUrls) {
                        if (url.startsWith(getAuthCodeUrl)) {
                            // The auth code is appended only when redirectUrl exists and its host
                            // equals the host of pageUrl. It is added along with respCode "00",
                            // and appendQueryParameter encodes both values.
                            String redirectUrl = Uri.parse(url).getQueryParameter("redirectUrl");
                            // The auth code goes back only to the host of the page that was opened
                            if (redirectUrl != null && Objects.equals(Uri.parse(redirectUrl).getHost(), Uri.parse(pageUrl).getHost())) {
                                Uri.Builder redirectUrlBuilder = Uri.parse(redirectUrl).buildUpon()
                                        .appendQueryParameter("respCode", "00")
                                        .appendQueryParameter("userAuthCode", authCode);
                                String redirectUrlVal = redirectUrlBuilder.build().toString();
                                view.loadUrl(redirectUrlVal);
                            } else {
                                Log.e(TAG, "No redirectUrl found for GET_AUTH_CODE_URL");
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("result", 1);
                                resultIntent.putExtra("message", "No redirectUrl found for GET_AUTH_CODE_URL");
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                            // Returning true stops the WebView from loading the auth-code URL
                            // itself, whichever branch ran.
                            return true;
                        }
                    }
                }

                if (frontPayUrls != null) {
                    for (String frontPayUrl : frontPayUrls) {
                        // The first matching front-pay prefix ends the activity with result 0 and
                        // the full URL, without loading it.
                        if (url.startsWith(frontPayUrl)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", 0);
                            resultIntent.putExtra("url", url);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            return true;
                        }
                    }
                }

                // URLs matching no prefix load normally inside the WebView.
                return false;
            }
        });
        // With no pageUrl, nothing is loaded and the WebView stays blank.
        if (pageUrl != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED with no data.
        finish();
        return true;
    }

}
