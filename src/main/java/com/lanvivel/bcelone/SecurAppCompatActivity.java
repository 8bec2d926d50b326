/*
 * Sets FLAG_SECURE on the window when a screen is created, which blocks screenshots and screen
 * recording. It also writes the current time in milliseconds under LASTSESSION on every pause. Its
 * enableSecure and disableSecure match BackPressListener, so a subclass that implements that
 * interface, such as the login screen, needs no versions of its own.
 */
package com.lanvivel.bcelone;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppSettings;

/**
 * Base of every screen: the window is kept out of screenshots and recordings unless a page turns
 * that off, and the time the app was last in use is kept for the session timeout.
 */
public class SecurAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after creation, so the window is covered from its first frame.
        enableSecure();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every screen that leaves the foreground updates the same key that BcelOneLogin.showHome
        // sets at login.
        AppSettings.getInstance(this).putSecureValue(this, "LASTSESSION", String.valueOf(System.currentTimeMillis()));
    }

    /** Asks the screen to close; screens route it through their own back handling. */
    public void onCloseRequested() {
        finish();
    }

    public void enableSecure() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void disableSecure() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
