/*
 * Hosts the app's main web page in a WebFragment and routes activity results, permission results
 * and back presses to it. The saved language is applied to the base context before creation.
 * onCreate loads the settings singleton, forwards any "pagename" extra to PageActivity, then adds
 * the fragment with the stored start page or CARD.html. onResume starts location updates only when
 * all five permissions are granted, and calls logout when the stored session time is over 30
 * minutes old; onPause stops the updates. webFragment is assigned only in onCreate, so the
 * callbacks that use it depend on onCreate having run.
 */
package com.lanvivel.bcelone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.BiometricHelper;
import unnamed.BackPressListener;
import unnamed.LocationHelper;
import unnamed.PermissionHelper;
import unnamed.WebFragment;

public class MainActivity extends SecurAppCompatActivity implements BackPressListener {


    /**
     * Set in onCreate and fetched again in onPause and onResume while null; each call site skips
     * the helper if getInstance still returns null.
     */
    public LocationHelper locationHelper;

    // Wraps the context with the locale of the language chosen in the app settings
    public static Context applyLanguage(Context context) {
        // Locale.setDefault changes the process-wide default locale, so locale-sensitive
        // formatting elsewhere in the process follows the chosen language too.
        String lang = AppSettings.getInstance(context).language;
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // On API 24 (N) and later a new configuration context is built; older versions change the
        // application resources in place and return the same context.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                ? updateConfigurationLocale(context, locale)
                : updateLegacyLocale(context, locale);
    }

    public static Context updateConfigurationLocale(Context context, Locale locale) {
        // The locale is set both as the single locale and as a one-element LocaleList; the
        // returned context, not the argument, carries the new configuration.
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        config.setLocale(locale);

        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

        return context.createConfigurationContext(config);
    }

    @SuppressWarnings("deprecation")
    public static Context updateLegacyLocale(Context context, Locale locale) {
        // updateConfiguration changes the application's shared Resources directly, which is why
        // the original context is returned unchanged.
        Resources res = context.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The language is applied here, before onCreate, so resources inflated from setContentView
        // onward already use it.
        super.attachBaseContext(applyLanguage(newBase));
    }

    public AppSettings settings;

    public WebFragment webFragment;

    /**
     * Detaching and re-attaching forces the fragment in R.id.container to rebuild its view for the
     * current configuration; when that slot is empty, or its fragment is not added and visible,
     * nothing happens.
     */
    public void reattachContainerFragment() {
        Fragment container = getSupportFragmentManager().findFragmentById(R.id.container);
        if (container != null) {
            if (container.isAdded() && container.isVisible()) {
                getSupportFragmentManager().beginTransaction().detach(container).attach(container).commit();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The fragment sees the result before the superclass does.
        webFragment.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike onActivityResult, the superclass runs first here, then the fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // When the web page has its own history, back is handed to the page and the exit logic
        // below is skipped.
        if(webFragment.canGoBackInPage())
        {
            webFragment.dispatchBackToPage();
            return;
        }

        // A second back press within one second exits the app
        if (System.currentTimeMillis() - lastBackPressTime  > 1000) {
            SpannableString spannableString = new SpannableString(AppSettings.getLocalizedString(R.string.press_back_to_exit, getApplicationContext(), settings.language));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFEEEEEE);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
            Toast.makeText(getBaseContext(), spannableString, Toast.LENGTH_SHORT).show();
            // Only a press that shows the toast stamps the time. For example, a toast at 5000 ms
            // followed by a press at 5600 ms exits (600 ≤ 1000), but a press at 6200 ms shows the
            // toast again.
            lastBackPressTime = System.currentTimeMillis();
        }
        else
        {
            AppSettings.exit(this);
        }
    }

    /**
     * Starting at 0 makes the first back press always show the toast rather than exit.
     */
    public long lastBackPressTime = 0L;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reattachContainerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same settings object is updated with biometric availability and saved at the end of
        // onCreate.
        settings = AppSettings.getInstance(getApplicationContext());

        CookieManager.getInstance().setAcceptCookie(true);

        setContentView(R.layout.activity_main);

        try {
            final View view = this.findViewById(R.id.main_content);
            // The main content is padded by the system bar insets; any failure, such as a missing
            // view, is only logged.
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                final Insets paddingInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom);
                return insets;
            });
        }catch (Exception ex){
            Log.e("MainActivity",ex.getMessage(),ex);
        }


        // PageActivity is started on top, but this activity is not finished and still builds its
        // own page below.
        if(this.getIntent().hasExtra("pagename")){
            Intent intent = new Intent(this,PageActivity.class);
            intent.putExtra("pagename",this.getIntent().getStringExtra("pagename"));
            intent.putExtra("param",this.getIntent().getStringExtra("param"));
            startActivity(intent);
        }

        // Only null falls back to CARD.html; an empty start page is passed through as is.
        String pageName = settings.startPage;

        if(pageName == null)
        {
            pageName = "CARD.html";
        }

        // The main page uses root 1, no param and true as the fourth argument, while PageActivity
        // and PassBookActivity pass false.
        webFragment = WebFragment.newInstance(1,pageName,null, true,this);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.main_fragment, webFragment);
        fragmentTransaction.commit();

        locationHelper = LocationHelper.getInstance(this,getApplicationContext());


        // The flag is only ever set to true here, never reset to false, and is then persisted by
        // save.
        if (BiometricHelper.isAvailable(getBaseContext())) {
            settings.biometricAvailable = true;
        }

        settings.save(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The location helper is obtained lazily, in case it is still null here.
        if (locationHelper == null) {
            locationHelper = LocationHelper.getInstance(this,getApplicationContext());
        }

        // Stopping updates on pause pairs with requestLocationUpdates in onResume.
        if (locationHelper != null) {
            locationHelper.removeUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If any of the five permissions is missing, the app requests them and does not resume the
        // location helper on this pass.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermissions(this);
        } else {
            if (locationHelper == null) {
                locationHelper = LocationHelper.getInstance(this,getApplicationContext());
            }

            if (locationHelper != null) {
                locationHelper.requestLocationUpdates();
            }
        }
        // This runs on every resume, whichever permission branch was taken.
        reattachContainerFragment();
        // Log out when the last session is older than 30 minutes
        try {
            // A missing or non-numeric value makes parseLong throw; the exception is logged and no
            // logout happens.
            final String lastSessionValue = settings.getSecureValue(getApplicationContext(), "LASTSESSION");
            long lastSession = Long.parseLong(lastSessionValue);
            long current = System.currentTimeMillis();
            long diff = current - lastSession;
            // 1000 * 60 * 30 = 1,800,000 ms. For example, a session stamped 1,900,000 ms ago
            // triggers logout.
            if(diff > 1000 * 60 * 30){
                settings.logout(this);
            }
        }catch (Exception ex){
            Log.e("MainActivity",ex.getMessage(),ex);
        }
    }

    @Override
    public void onCloseRequested() {
        onBackPressed();
    }

    @Override
    public void onLoginData(JSONObject response) {

    }

    @Override
    public void onShowHomeScreen(JSONObject data) {

    }
}
