/*
 * Shows one HTML page stored on the device in a WebView, and loads it only after login and
 * file-signature checks pass. onCreate reads the arguments, and onCreateView finds the views and
 * calls initializeWebView. That method wires the clients, the JavaScript bridge and an asset
 * loader. The page and every signed .js or .css file in the root directory are verified against a
 * cached signature JSON, and any failure redirects to login. Lifecycle, permission, result and
 * keyboard events go to the bridge or into the page, and pageLoaded with backEnabled decides back
 * handling.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import com.lanvivel.bcelone.PageActivity;
import com.lanvivel.bcelone.R;

import java.io.File;

import org.json.JSONObject;

public class WebFragment extends Fragment implements KeyboardListener {

    /**
     * Always paired with RESULT_OK, because a cancelled chooser is handled separately in
     * handleFileChooserResult.
     */
    private static final int FILE_CHOOSER = 400;

    public final ActivityResultLauncher<Intent> resultLauncher;
    public final ActivityResultLauncher<Intent> fileChooserLauncher;

    public Context appContext;
    public WebBridge jsBridge;
    public WebView webView;
    public FrameLayout progressFrame;
    public ProgressBar progressIndicator;
    public int rootType;
    public String pageName;
    public String pageParam;
    public boolean delayLoad = false;

    public boolean keyboardShown = false;

    public boolean viewCreated = false;
    public boolean pageInitialized = false;
    public BackPressListener pageListener;
    public ImageView freezeFrame;

    public final String logTag = "WebFragment";
    /**
     * Set once progress reaches 100; it gates onBack dispatch, canGoBackInPage and the reload in
     * onResume.
     */
    public boolean pageLoaded = false;
    /**
     * Cleared when the page has no onBack and the WebView has no history. The next console message
     * sets it again.
     */
    public boolean backEnabled = true;

    public WebFragment() {
        // Registered in the constructor because the Activity Result API requires registration
        // before the fragment is created. Each contract hands only an Intent to the handlers
        // below.
        resultLauncher = registerForActivityResult(
                new IntentResultContract(),
                result -> handleRequestResult(result));
        fileChooserLauncher = registerForActivityResult(
                new IntentResultContract(),
                result -> handleFileChooserResult(result));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        // Runs at most once per fragment instance.
        if (pageInitialized) return;

        pageInitialized = true;
        try {
            AppSettings appSettings = AppSettings.getInstance(appContext);
            
            jsBridge = new WebBridge(this, webView, freezeFrame, appSettings, rootType, pageListener, appContext);
            
            webView.setWebChromeClient(new BaseWebChromeClient(getActivity(), this, jsBridge) {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    super.onConsoleMessage(consoleMessage);
                    // Every console message turns back handling on again. Only the missing-onBack
                    // error, raised when dispatchBackToPage calls a function the page lacks, falls
                    // back to WebView history, and with no history it disables back.
                    backEnabled = true;
                    if (consoleMessage.message().contains("onBack is not defined")) {
                        if (webView.canGoBack())
                            webView.goBack();
                        else
                            backEnabled = false;
                    }
                    return false;
                }
                
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // At 100 percent the page counts as loaded. The progress frame is hidden only
                    // while the WebView is GONE, and never once the fragment is detached.
                    if (newProgress >= 100) {
                      pageLoaded = true;
                      if (webView.getVisibility()==View.GONE) {
                        hideProgressOnUiThread();
                      }
                    }
                }
            });
            
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            if (BiometricHelper.isBiometricEnabled(appContext)) {
              jsBridge.biometricPending = true;
            }

            // Page scripts reach the bridge through the global name B1Handler.
            webView.addJavascriptInterface(jsBridge, "B1Handler");
            
            // Serves every path on the asset host from workPath in internal storage, which is why
            // the page URL below uses that host.
            WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                    .addPathHandler("/", new WebViewAssetLoader.InternalStoragePathHandler(appContext, appSettings.workPath))
                    .build();
            
            webView.setWebViewClient(new WebViewClientCompat() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Only https links on the asset host stay in the WebView. Other URLs go to an
                    // external activity, which needs NEW_TASK because appContext is an application
                    // context. The method returns true even if the launch fails.
                    if ("https".equalsIgnoreCase(uri.getScheme()) &&
                            "appassets.androidplatform.net".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } catch (Exception ex) {
                    }
                    return true;
                }
                
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Returns null outside the loader's host and path, so the WebView fetches
                    // those requests itself.
                    return assetLoader.shouldInterceptRequest(request.getUrl());
                }
            });

            CookieManager.allowFileSchemeCookies();
            CookieManager.getInstance().acceptCookie();
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            JSONObject signature = null;
            File home = null;
            // Root 1 pairs workPath with workSig, and root 2 pairs websqlPath with websqlSig. The
            // JSON is read from the file named signature once and cached, and a missing or
            // malformed file leaves it null. Any other root leaves signature null, which redirects
            // below.
            if (rootType == 1) {
                home = appSettings.workPath;
                if (appSettings.workSig == null) {
                    try {
                        String json = FileUtil.readText(new File(home, "signature"));
                        appSettings.workSig = new JSONObject(json);
                        
                    } catch(Exception err) {
                    }
                }
                signature = appSettings.workSig;
            } else if (rootType == 2) {
                home = appSettings.websqlPath;
                if (appSettings.websqlSig == null) {
                    try {
                        String json = FileUtil.readText(new File(home, "signature"));
                        appSettings.websqlSig = new JSONObject(json);
                        
                    } catch(Exception err) {
                    }
                }
                signature = appSettings.websqlSig;
            }
            
            boolean loginRequired = false;
            // Defaults to true when there is no activity or the extra is absent.
            if (getActivity()!= null && getActivity().getIntent().hasExtra("loginRequire")) {
            	loginRequired = getActivity().getIntent().getBooleanExtra("loginRequire", true);
            } else {
            	loginRequired = true;
            }
            
            // These pages may open without a login signature
            if ("ONECARE.html".equalsIgnoreCase(pageName) ||
                    "CLAIMVOUCHER.html".equalsIgnoreCase(pageName) ||
                    ("PREVIEW.html".equalsIgnoreCase(pageName) && !loginRequired && getActivity().getClass() == PageActivity.class)) {
                // CLAIMVOUCHER.html and PREVIEW.html skip the token check but need their own file
                // in workPath, while ONECARE.html needs neither. PREVIEW.html is exempt only for
                // exactly PageActivity, not a subclass. Exempt pages still need a signature entry.
                if ("CLAIMVOUCHER.html".equalsIgnoreCase(pageName)) {
                    if (isFirstLoginRequired()) {
                        appSettings.redirectToLogin(getActivity());
                        // The exception is thrown after redirecting, so the outer catch ends setup
                        // without loading the page.
                        throw new Exception("First login is required");
                    }
                }else if ("PREVIEW.html".equalsIgnoreCase(pageName)) {
                    if (isFirstLoginRequiredPreview()) {
                        appSettings.redirectToLogin(getActivity());
                        throw new Exception("First login is required");
                    }
                }
            } else if (signature == null || appSettings.loginToken == null) {
                // Every other page needs both a signature and a login token.
                Log.e("Login", String.format("Signature null page:%s", pageName));
                appSettings.redirectToLogin(getActivity());
                throw new Exception("Signature is null or need login");
            }
            
            // The signature must name the page itself. For example, entries for app.js and
            // HOME.html pass for HOME.html but redirect for MESSAGE.html.
            if (signature == null || !signature.has(pageName)) {
            	Log.e("Login", String.format("Signature not found:%s", pageName));
                appSettings.redirectToLogin(getActivity());
                throw new Exception("Signature not found: " + pageName);
            }

            // Every signed script and stylesheet must match its signature
            boolean valid = true;
            // Only .js and .css files listed in the signature are verified, and unlisted ones are
            // skipped. Checking continues after a failure, and a single failing file leaves valid
            // false.
            for (File f: home.listFiles()) {
                if (!(f.getName().endsWith(".js") || f.getName().endsWith(".css")))
                    continue;
                if (signature.has(f.getName()) && !CryptoUtils.verifyFileSignature(f, signature)) {
                    valid = false;
                }
            }

            // On any mismatch the fragment redirects without throwing and leaves the WebView
            // empty.
            if (!valid || !CryptoUtils.verifyFileSignature(new File(home, pageName), signature)) {
                Log.e("WebFragment", "Signature not matched");
                appSettings.redirectToLogin(getActivity());

            } else {
                // The activity's param overrides the argument only when its intent also names
                // MESSAGE.html.
                if (pageName.equals("MESSAGE.html")) {
                    if (getActivity() != null && getActivity().getIntent().hasExtra("pagename") &&
                            "MESSAGE.html".equalsIgnoreCase(getActivity().getIntent().getStringExtra("pagename"))) {
                        pageParam = getActivity().getIntent().getStringExtra("param");
                    }
                }
                
                try {
                    // pageParam is appended raw, so it must already be a query fragment. For
                    // example, HOME.html with versionCode 12, language en and param id=5 gives
                    // HOME.html?versioncode=12&lang=en&id=5.
                    String url = "https://appassets.androidplatform.net/" + pageName +
                        "?versioncode=" + appSettings.versionCode + "&lang=" + appSettings.getLanguage() +
                        (pageParam == null ? "" : "&" + pageParam);
                    webView.loadUrl(url);
                    
                } catch(Exception ex) {
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The arguments Bundle survives recreation by the system, but pageListener is a plain field.
     * It stays null in a recreated instance until setPageListener is called.
     */
    public static WebFragment newInstance(int root, String pagename, String param, boolean delayload, BackPressListener pageListener) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putInt("root", root); 
        args.putString("pagename", pagename); 
        args.putString("param", param); 
        args.putBoolean("delayload", delayload);
        fragment.setArguments(args);
        fragment.pageListener = pageListener;
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (jsBridge != null) {
            jsBridge.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (!jsBridge.onRequestPermissionsResult(requestCode, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (jsBridge != null) {
            jsBridge.onResume();
         }
        // Reloads whenever the last load never reached 100 percent.
        if (!pageLoaded) {
            webView.reload();
        }
    }

    /**
     * If the page lacks onBack, the resulting console error is handled in onConsoleMessage.
     */
    public void dispatchBackToPage() {
        if (pageLoaded)
            JsDispatcher.dispatch(webView, "onBack");
    }

    public boolean canGoBackInPage() {
        // Right after a load with no history this is true because of pageLoaded, and once
        // backEnabled is cleared it is false whatever the history.
        return (webView.canGoBack() || pageLoaded) && backEnabled;
    }

    public final boolean isFirstLoginRequired() {
      AppSettings appSettings = AppSettings.getInstance(appContext);
      return !(new File(appSettings.workPath, "CLAIMVOUCHER.html").exists());
    }

    public final boolean isFirstLoginRequiredPreview() {
        AppSettings appSettings = AppSettings.getInstance(appContext);
        return !(new File(appSettings.workPath, "PREVIEW.html").exists());
      }
    
    public final void hideProgressBar() {
        progressIndicator.setIndeterminate(true);
        progressFrame.setVisibility(View.GONE);
    }
    
    public final void hideProgressOnUiThread() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> hideProgressBar());
        }
    }

    public final void handleRequestResult(Intent data) {
        if (data != null && jsBridge != null) {
            // Codes travel in the REQUEST_CODE and RESULT_CODE extras and default to 0, because
            // the contract returns only the Intent. A null Intent is dropped.
            jsBridge.onActivityResult( 
                data.getIntExtra("REQUEST_CODE", 0),
                data.getIntExtra("RESULT_CODE", 0),
                data);
        }
    }

    public final void handleFileChooserResult(Intent data) {
        // A null Intent means nothing was chosen, so the pending upload callback gets null and is
        // cleared. This finishes the page's file request.
        if (data != null) {
            jsBridge.onActivityResult(FILE_CHOOSER, Activity.RESULT_OK, data);
        } else {
            ValueCallback mFilePathCallback = jsBridge.multiUploadCallback;
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                jsBridge.multiUploadCallback = null;
            }
        }
    }
    
    public void launchForResult(Intent intent) {
        resultLauncher.launch(intent);
    }

    public void launchFileChooser(Intent intent) {
        fileChooserLauncher.launch(intent);
    }
    
    public void setPageListener(BackPressListener listener) {
        this.pageListener = listener;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the application context, not the activity, which is why starting activities from
        // it needs NEW_TASK.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Root defaults to 1. With no arguments at all, rootType stays 0 and pageName null,
            // which leads to a login redirect.
            rootType = args.getInt("root", 1);
            pageName = args.getString("pagename");
            pageParam = args.getString("param");
            delayLoad = args.getBoolean("delayload");
        }
    }

    @Override
    public void onKeyboardShown(boolean shown) {
        JsDispatcher.dispatch(webView, "keyboardShown", shown);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        freezeFrame = view.findViewById(R.id.freezeFrame);
        progressFrame = view.findViewById(R.id.progressFrame);
        progressIndicator = view.findViewById(R.id.progressIndicator);
         
        // The views must be found first, since initializeWebView uses webView and freezeFrame.
        viewCreated = true;
        initializeWebView();
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Exceptions from destroy are ignored so super.onDestroy still runs.
            if (webView != null) {
                webView.destroy();
            }
        } catch(Exception e) {
        }
        
        super.onDestroy();
    }
}
