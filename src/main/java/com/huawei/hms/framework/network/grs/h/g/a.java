/*
 * Supplies the TLS pieces for HTTPS connections: one shared hostname verifier, and an SSL socket
 * factory built from a trust store read out of the app's assets.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import unnamed.GrsHostnameVerifier;
import unnamed.SecurityUtil;
import unnamed.SecureSocketFactory;
import unnamed.TrustStoreManager;

public class a {
    /**
     * Created once when the class loads, so every call to a() returns this same instance.
     */
    private static final HostnameVerifier a = new GrsHostnameVerifier();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            // Brand-specific BKS trust store shipped in the app's assets
            InputStream stream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            // The trust manager is built from the opened asset stream and then passed with a
            // random source into the socket factory.
            TrustStoreManager trustManager = new TrustStoreManager(stream, "");
            return new SecureSocketFactory(trustManager, SecurityUtil.getRandom());
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Checked I/O and crypto failures are rethrown as an unchecked AssertionError, so
            // callers need no checked handling and a missing asset fails at once.
            throw new AssertionError(e);
        }
    }
}
