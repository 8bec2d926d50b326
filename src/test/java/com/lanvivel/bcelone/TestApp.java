/*
 * Builds the state each Robolectric test starts from. freshSettings drops the AppSettings and
 * LocationHelper singletons left by earlier tests and builds a new AppSettings. signedBundle
 * builds on it to fill and sign the work folder for a given ApiServer.
 */
package com.lanvivel.bcelone;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import unnamed.AppSettings;
import unnamed.CryptoUtils;
import unnamed.LocationHelper;

/** Test set-up: a fresh settings store, the stand-in server, and a bundle signed with its key. */
public final class TestApp {
    private TestApp() {
    }

    /** Forgets the singletons of earlier tests (Robolectric keeps statics between tests). */
    public static AppSettings freshSettings() throws Exception {
        // The field is private, so it is cleared by reflection; getInstance then has to build a
        // new object for the current application.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocationHelper.instance = null;
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Points the app at the server and writes the given name/content pairs as the signed work bundle. */
    public static AppSettings signedBundle(ApiServer server, String... namesAndContents) throws Exception {
        AppSettings settings = freshSettings();
        settings.setServerUrl(server.url());
        CryptoUtils.publicKey = server.publicKey();
        settings.workPath.mkdirs();
        // Arguments come as name, content pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            write(new File(settings.workPath, namesAndContents[i]), namesAndContents[i + 1]);
        }
        // Signed after every file is written, so the signature covers them all.
        server.signBundle(settings.workPath);
        return settings;
    }

    public static void write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
