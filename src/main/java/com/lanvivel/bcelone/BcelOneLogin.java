/*
 * Hosts the login page in a WebView that serves files from the app's internal work folder, with
 * the WebBridge exposed to the page as B1Handler. When the page hands over login data or asks for
 * the home screen, the bridge calls back through BackPressListener. showHome then stores the data
 * as the login token, stamps the session time, passes any pagename and param extras on to
 * MainActivity, and finishes this screen.
 */
package com.lanvivel.bcelone;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.BackPressListener;
import unnamed.WebBridge;

/**
 * The login screen: shows the bundle's login page with the bridge. The login the page hands over
 * is stored and the main screen opens, with the page and parameter this screen was started with.
 */
public class BcelOneLogin extends SecurAppCompatActivity implements BackPressListener {
    public static final String LOGIN_PAGE = "LOGIN.html";

    public AppSettings settings;
    public WebView webView;
    public WebBridge jsBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web);
        settings = AppSettings.getInstance(getApplicationContext());
        webView = findViewById(R.id.webView);
        jsBridge = new WebBridge(this, webView, findViewById(R.id.freezeFrame), settings, 1, this, getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(jsBridge, "B1Handler");
        // Maps every path on the assets domain to settings.workPath, so the login page and its
        // files must already be in that folder.
        WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/", new WebViewAssetLoader.InternalStoragePathHandler(this, settings.workPath))
                .build();
        webView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null response, for paths the loader does not serve, lets WebView load them
                // normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }
        });
        // The page gets the version code and the numeric language id from AppSettings.getLanguage,
        // for example 1 for the default "lo".
        webView.loadUrl("https://appassets.androidplatform.net/" + LOGIN_PAGE + "?versioncode=" + settings.versionCode
                + "&lang=" + settings.getLanguage());
    }

    @Override
    public void onLoginData(JSONObject data) {
        showHome(data);
    }

    @Override
    public void onShowHomeScreen(JSONObject data) {
        showHome(data);
    }

    public void showHome(JSONObject data) {
        // Stored as the JSON text of whatever the page sent; AppSettings.clearSession is what
        // empties it again.
        settings.loginToken = data.toString();
        // Resets the session clock, which SecurAppCompatActivity also updates on every pause.
        settings.putSecureValue(this, "LASTSESSION", String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent(this, MainActivity.class);
        // param is forwarded only together with pagename.
        if (getIntent().hasExtra("pagename")) {
            intent.putExtra("pagename", getIntent().getStringExtra("pagename"))
                    .putExtra("param", getIntent().getStringExtra("param"));
        }
        startActivity(intent);
        // Finishing keeps back navigation from returning to the login page.
        finish();
    }
}
