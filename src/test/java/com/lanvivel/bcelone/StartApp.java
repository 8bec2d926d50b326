/*
 * Boots the app under Robolectric as the launcher would, against a local ApiServer. The
 * AppSettings singleton is prepared before any screen is built: the server URL, the server's
 * public key, and a work folder filled from the test resources and then signed by the server. The
 * launcher activity is then built, and every screen it starts is followed in turn. Finally the
 * main looper is settled and the top screen and its WebView's last URL are printed.
 */
package com.lanvivel.bcelone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;
import unnamed.AppSettings;
import unnamed.CryptoUtils;

/**
 * Starts the app the way a device does, under Robolectric: the stand-in server runs on this
 * machine, the sample bundle (signed with the server's key) is the work folder, and the launcher
 * intent of the manifest starts the app. Prints the screen on top and the page its WebView loaded.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppSettings settings = AppSettings.getInstance(app);
            settings.setServerUrl(server.url());
            // The static key is swapped for the server's before any screen exists, to go with the
            // signature signBundle writes below.
            CryptoUtils.publicKey = server.publicKey();
            settings.workPath.mkdirs();
            for (String name : new String[]{"LOGIN.html", "CARD.html", "app.js"}) {
                try (InputStream in = StartApp.class.getResourceAsStream("/bundle/" + name)) {
                    // REPLACE_EXISTING lets a work folder left by an earlier run be overwritten
                    // instead of throwing.
                    Files.copy(in, new File(settings.workPath, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Signed only after the last copy, so the signature is made over the files as written.
            server.signBundle(settings.workPath);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            // Each screen the top one started becomes the new top, so a chain of screens is
            // followed until the top starts nothing.
            for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) {
                    continue; // a system screen, such as the permission request
                }
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // Runs what the screens posted to the main thread before the WebView is read.
            ShadowLooper.idleMainLooper();
            WebView webView = top.findViewById(R.id.webView);
            System.out.println("Screen on top: " + top.getClass().getName());
            System.out.println("Page loaded:   " + (webView == null ? "none" : shadowOf(webView).getLastLoadedUrl()));
        } finally {
            server.stop();
        }
    }
}
