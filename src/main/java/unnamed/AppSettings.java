/*
 * Holds the process-wide settings and session state. getInstance creates the single instance on
 * first use and loads the saved preferences, the device id, the file paths and a fresh RSA key
 * pair. save writes back only the persisted subset, and a separate preference file holds named
 * string values such as LASTSESSION. The server URLs are static, so setServerUrl changes them for
 * every caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.lanvivel.bcelone.BcelOneLogin;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's settings and session state, one instance per process. Plain fields are kept in
 * memory; save() stores the ones that outlive the process, and the key/value store keeps the
 * values that pages and screens put by name.
 */
public class AppSettings {
    /**
     * Static and shared by all callers; change them only through setServerUrl so the derived URLs
     * stay in step.
     */
    public static String serverUrl = "https://api.example:8083/";
    public static String service3Url = serverUrl + "service3";
    public static String uploadUrl = serverUrl + "upload";

    private static AppSettings instance;

    /**
     * Used when no language is saved; getLanguage maps it to 1.
     */
    public String language = "lo";
    public String version = "4.16";
    public int versionCode = 416;
    public File workPath;
    public File websqlPath;
    public JSONObject workSig;
    public JSONObject websqlSig;
    public String startPage;
    public boolean biometricAvailable;
    public int displayWidth;
    public int displayHeight;
    public int displayDensity;
    public boolean initialized;

    /**
     * The session fields from here on live only in memory: save never writes them and clearSession
     * nulls them.
     */
    public String loginToken;
    public String sessionKey;
    public byte[] keyBytes;
    public JSONObject pendingJson;
    public String publicKeyBase64;
    public PrivateKey privateKey;
    public JSONObject dataCache;
    public String integrityResult;

    public String deviceId;
    public String deviceType = "android";
    public String deviceName = Build.MODEL;
    public String userAgent = System.getProperty("http.agent");
    public String pushId;
    public String coordinate;
    public String wifiInfo;
    public String operatorInfo;
    public String networkType;
    public String email;
    public String rememberedEmail;
    public String biometricEmail;
    public String biometricName;
    public int loginVersion;
    public int codeVersion;
    public int imgVersion;

    /**
     * Synchronized so two threads cannot both create and load an instance; loading with the
     * application context avoids holding a screen.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
            instance.load(context.getApplicationContext());
        }
        return instance;
    }

    private void load(Context context) {
        SharedPreferences p = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        language = p.getString("language", language);
        startPage = p.getString("startPage", null);
        biometricAvailable = p.getBoolean("biometricAvailable", false);
        pushId = p.getString("pushId", null);
        coordinate = p.getString("coordinate", null);
        email = p.getString("email", null);
        rememberedEmail = p.getString("rememberedEmail", null);
        biometricEmail = p.getString("biometricEmail", null);
        biometricName = p.getString("biometricName", null);
        // Goes through setServerUrl so that service3Url and uploadUrl follow the saved base.
        setServerUrl(p.getString("serverUrl", serverUrl));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        workPath = new File(context.getFilesDir(), "work");
        websqlPath = new File(context.getFilesDir(), "websql");
        // A new 2048-bit RSA pair is made on every load, once per process, and is never saved, so
        // the public key changes after each restart.
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            privateKey = keyPair.getPrivate();
            publicKeyBase64 = Base64Util.encode(keyPair.getPublic().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so getInstance fails outright if the platform has no RSA.
            throw new IllegalStateException(e);
        }
        initialized = true;
    }

    public void save(Context context) {
        // apply writes in the background and returns at once.
        context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit()
                .putString("language", language)
                .putString("startPage", startPage)
                .putBoolean("biometricAvailable", biometricAvailable)
                .putString("pushId", pushId)
                .putString("coordinate", coordinate)
                .putString("email", email)
                .putString("rememberedEmail", rememberedEmail)
                .putString("biometricEmail", biometricEmail)
                .putString("biometricName", biometricName)
                .putString("serverUrl", serverUrl)
                .apply();
    }

    private static SharedPreferences secureStore(Context context) {
        return context.getSharedPreferences("SecureValues", Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public String getSecureValue(Context context, String key) {
        // Callers cannot tell a missing key from a stored empty string.
        return secureStore(context).getString(key, "");
    }

    public void putSecureValue(Context context, String key, String value) {
        secureStore(context).edit().putString(key, value).apply();
    }

    public void removeSecureValue(Context context, String key) {
        secureStore(context).edit().remove(key).apply();
    }

    /** The base URL of the app's server; the service and upload URLs are derived from it. */
    public void setServerUrl(String url) {
        serverUrl = url;
        // The suffix is appended directly, so the base must end in "/" for these to become paths
        // under it.
        service3Url = url + "service3";
        uploadUrl = url + "upload";
    }

    /** The page's numeric language id, the inverse of WebBridge.setLanguage. */
    public int getLanguage() {
        // Any code not listed, including "lo", maps to 1.
        switch (language) {
            case "en":
                return 0;
            case "vi":
                return 2;
            case "zh":
                return 3;
            case "ja":
                return 4;
            default:
                return 1;
        }
    }

    public static String getLocalizedString(int resId, Context context, String lang) {
        // Works on a copy, so the app's own locale is untouched and only this lookup uses lang.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(lang));
        return context.createConfigurationContext(config).getString(resId);
    }

    /**
     * Keeps the RSA pair, the device data and the persisted fields as they are.
     */
    private void clearSession() {
        loginToken = null;
        sessionKey = null;
        keyBytes = null;
        pendingJson = null;
        dataCache = null;
        workSig = null;
        websqlSig = null;
    }

    /** Opens the login screen; a deep link the activity was redirected to is handed on. */
    public void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, BcelOneLogin.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only a screen started with forceRedirected passes its deep link on; BcelOneLogin
        // forwards it to MainActivity after login.
        if (activity.getIntent().getBooleanExtra("forceRedirected", false)) {
            intent.putExtra("pagename", activity.getIntent().getStringExtra("pagename"))
                    .putExtra("param", activity.getIntent().getStringExtra("param"));
        }
        activity.startActivity(intent);
    }

    public void logout(Activity activity) {
        clearSession();
        redirectToLogin(activity);
    }

    public static void logoutAndExit(Activity activity) {
        // Clears the session without opening the login screen, then closes the app's screens.
        getInstance(activity).clearSession();
        exit(activity);
    }

    public static void exit(Activity activity) {
        // Closes this activity and the ones below it in the task that share its affinity.
        activity.finishAffinity();
    }
}
