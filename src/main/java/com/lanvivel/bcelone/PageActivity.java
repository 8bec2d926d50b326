/*
 * Shows a single web page in a WebFragment chosen by the "pagename", "param" and "root" intent
 * extras, or by a deep link. A link to bank.example/qr/… or onepay:… opens ONEPAYSCAN.html, and
 * one to bank.example/onecash/… or onecash:… opens CLAIMVOUCHER.html. In both cases param is built
 * from Base64-encoded values, and the rewritten page and param are written back into the intent
 * with forceRedirected. Keyboard, close, back, activity-result and permission events are all
 * forwarded to the fragment.
 */
package com.lanvivel.bcelone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import unnamed.Base64Util;
import unnamed.KeyboardListener;
import unnamed.BackPressListener;
import unnamed.PageHelper;
import unnamed.WebFragment;

public class PageActivity extends SecurAppCompatActivity implements KeyboardListener, BackPressListener{
    public PageHelper pageHelper;
    public WebFragment pageFragment;
    public String tag = "PageActivity";

    @Override
    public void onKeyboardShown(boolean isShow) {
        // pageFragment is created in onCreate, so keyboard events before that point would find it
        // null.
        pageFragment.onKeyboardShown(isShow);
    }

    @Override
    public void onCloseRequested() {
        onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        pageFragment.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the page and the superclass is never called, so default back
        // handling does not run here.
        pageFragment.dispatchBackToPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        // root defaults to 1 when the extra is absent.
        int root = 1;
        String pageName;
        String param;
        if(getIntent().hasExtra("root")){
            root = getIntent().getIntExtra("root",1);
        }

        // Both values stay null when the extras are missing and no deep link matches.
        pageName = getIntent().getStringExtra("pagename");
        param = getIntent().getStringExtra("param");
        Uri deepLink = getIntent().getData();
        // Deep links to a payment QR code or a cash voucher open the matching page
        if(deepLink != null){
            if(("bank.example".equalsIgnoreCase(deepLink.getHost()) && deepLink.getPathSegments().size() > 1 && "qr".equalsIgnoreCase(deepLink.getPathSegments().get(0))) || ("onepay".equalsIgnoreCase(deepLink.getScheme()) && !deepLink.getPathSegments().isEmpty())){
                String qr = "onepay".equalsIgnoreCase(deepLink.getScheme()) ? deepLink.getPathSegments().get(0) : deepLink.getPathSegments().get(1);
                param = "qr=" + Base64Util.encode(qr);
                param += "&" + "param=" + Base64Util.encode(deepLink.getPath());
                // Writing the redirect back into the activity's own intent means later reads of
                // getIntent see ONEPAYSCAN.html and the built param instead of the link's original
                // extras.
                getIntent().putExtra("forceRedirected",true);
                pageName = "ONEPAYSCAN.html";
                getIntent().putExtra("pagename",pageName);
                getIntent().putExtra("param",param);
            }else if(("bank.example".equalsIgnoreCase(deepLink.getHost()) && deepLink.getPathSegments().size() > 1 && "onecash".equalsIgnoreCase(deepLink.getPathSegments().get(0))) || ("onecash".equalsIgnoreCase(deepLink.getScheme()) && !deepLink.getPathSegments().isEmpty())){
                // The same segment rule as the QR branch applies; only the page and the parameter
                // name differ.
                String voucherId = "onecash".equalsIgnoreCase(deepLink.getScheme()) ? deepLink.getPathSegments().get(0) : deepLink.getPathSegments().get(1);
                param = "voucherid=" + Base64Util.encode(voucherId);
                param += "&" + "param=" + Base64Util.encode(deepLink.getPath());
                getIntent().putExtra("forceRedirected",true);
                pageName = "CLAIMVOUCHER.html";
                getIntent().putExtra("pagename",pageName);
                getIntent().putExtra("param",param);
            }
        }

        // The activity is passed to newInstance and also registered as page listener.
        pageFragment = WebFragment.newInstance(root,pageName,param,false,this);
        pageFragment.setPageListener(this);
        pageHelper = new PageHelper(this);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, pageFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the fragment; the superclass is not called.
        pageFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoginData(JSONObject data) {

    }

    @Override
    public void onShowHomeScreen(JSONObject data) {

    }


}
