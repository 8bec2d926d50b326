/*
 * Handles a page's file input. The chooser intent is built from WebView's parameters and handed to
 * the hosting fragment, after the page's callback is stored where that fragment's result handling
 * picks it up. For WebFragment the callback goes into the shared bridge's multiUploadCallback; for
 * ExternalWebFragment it goes into that fragment's own jsBridge.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Opens the system file chooser for a page's file input, through the fragment that hosts the
 * page; the chosen files reach the page's callback when the chooser returns.
 */
public class BaseWebChromeClient extends WebChromeClient {
    public final FragmentActivity activity;
    public final Fragment fragment;
    public final WebBridge bridge;

    public BaseWebChromeClient(FragmentActivity activity, Fragment fragment, WebBridge bridge) {
        this.activity = activity;
        this.fragment = fragment;
        this.bridge = bridge;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            // Lets the chooser return several files when the input allows multiple.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (fragment instanceof WebFragment) {
            bridge.multiUploadCallback = filePathCallback;
            ((WebFragment) fragment).launchFileChooser(intent);
        } else if (fragment instanceof ExternalWebFragment) {
            ((ExternalWebFragment) fragment).jsBridge.filePathCallback = filePathCallback;
            ((ExternalWebFragment) fragment).launchIntent(intent);
        } else {
            // Other hosts cannot launch the chooser, so the request goes back to WebView's default
            // handling.
            return false;
        }
        // Returning true commits to calling the stored callback later; by WebChromeClient's
        // contract it must eventually be invoked.
        return true;
    }
}
