/*
 * Requests are submitted to a shared executor and run by runTask on a worker thread. The resulting
 * TaskMessage is posted to the main thread, where deliverResult may redirect to login before
 * calling onResult. fetchSession stores the session key, derived AES key and raw response in the
 * AppSettings singleton, and requestServer reads them to encrypt requests and decrypt responses.
 * The static sessionFuture is what makes ordinary requests wait for a session fetch that is still
 * running.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvivel.bcelone.R;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background connection task running on a fixed-size thread pool.
 *
 * <p>Handles session fetching and encrypted request sending to the service endpoint.
 * Requests wait for a pending session fetch to finish before they are sent.
 */
public class ConnectionTask {

    /**
     * onResult receives the action, payload and extra on the main thread. onProgress receives the
     * content length reported by the HTTP download callback.
     */
    public interface Callback {
        void onResult(String action, JSONObject result, String extra);
        void onProgress(Long progress);
    }

    /**
     * startSession and execute share these four worker threads, and further tasks queue until one
     * is free.
     */
    public static final ExecutorService executor =
            Executors.newFixedThreadPool(4);
    /**
     * Results are posted here so callbacks run on the main looper.
     */
    public static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    /**
     * These codes are written to the "result" field of error payloads, and sslErrorCode is also
     * compared against the server's own result in fetchSession.
     */
    public static int sslErrorCode = 7;
    public static int timeoutErrorCode = 8;
    /**
     * Code used for every caught exception other than an SSL handshake failure.
     */
    public static int failureCode = 19;

    /**
     * Set by startSession and cleared on the main thread once the session result has been handled,
     * so that other tasks can wait on it.
     */
    public static Future sessionFuture = null;

    /**
     * A weak reference lets a queued or running task outlive a destroyed activity without keeping
     * it alive.
     */
    public WeakReference<Activity> activityRef;
    public Callback callback;

    public ConnectionTask(Activity activity, Callback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    /**
     * The future is published before the fetch can finish, so requests submitted afterwards block
     * on it.
     */
    public static void startSession(Activity activity, final Callback c) {
        final ConnectionTask task = new ConnectionTask(activity, c);
        sessionFuture = executor.submit(() -> {
            TaskMessage msg = task.runTask(new TaskMessage("GETSESSION", null, null));
            mainHandler.post(() -> {
                if (c != null) task.deliverResult(msg);
                // Cleared even when there is no callback, so later requests stop waiting and check
                // sessionKey instead.
                sessionFuture = null;
            });
        });
    }

    /**
     * Submits a connection task to the executor.
     */
    public static void execute(Activity a, String action, JSONObject data, String extra, final Callback c) {
        // The task and its weak reference are created on the worker thread.
        executor.execute(() -> {
            ConnectionTask task = new ConnectionTask(a, c);
            TaskMessage msg = task.runTask(new TaskMessage(action, data, extra));
            // With a null callback the result is discarded.
            if (c != null) mainHandler.post(() -> task.deliverResult(msg));
        });
    }

    /**
     * Only the first element of params is read, so an empty array throws.
     */
    public TaskMessage runTask(TaskMessage... params) {

        TaskMessage param = params[0];
        JSONObject data = new JSONObject();

        Activity activity = activityRef.get();
        // Returns an empty payload that keeps the action and extra, and performs no network work.
        if (activity == null) {
            // activity destroyed
            return new TaskMessage(param.action, data, param.extra);
        }

        try {

            AppSettings session = AppSettings.getInstance(activity.getApplicationContext());

            if ("GETSESSION".equals(param.action)) {
                fetchSession(activity, session);
            } else {
                // Reading the static field once into a local means a clear on the main thread
                // between the null check and get() cannot turn it null.
                Future future = sessionFuture;
                if (future != null) {
                    // a session request is still running, wait for it to finish
                    future.get();
                } else if (session.sessionKey == null) {
                    // no session yet, fetch one from the server
                    fetchSession(activity, session);
                }
                // Runs after waiting as well. If no session was obtained, sessionKey stays null and
                // requestServer sends the user to login.
                data = requestServer(activity, session, param.action, param.payload);
            }
        } catch (Exception e) {

            // At this point data is still the empty object, because the requestServer assignment
            // only happens on success. The error payload therefore holds only result and message.
            Log.e("ConnectionTask", e.getMessage(), e);

            String errMsg = activity.getResources().getString(R.string.connectserverfailed);
            int errCode = failureCode;

            // For example, a handshake failure yields sslErrorCode with the SSL message. A socket
            // timeout keeps failureCode but uses the try-again message, and anything else gets
            // failureCode with the connect-failed message.
            if (e instanceof SSLHandshakeException) {
                errCode = sslErrorCode;
                errMsg = activity.getResources().getString(R.string.sslhandshakeexception);
            } else if (e instanceof SocketTimeoutException) {
                errMsg = activity.getResources().getString(R.string.operationfailedtryagain);
            }

            try {
                data.put("result", errCode);
                data.put("message", errMsg);
            } catch (Exception e2) {
                Log.e("ConnectionTask", e2.getMessage(), e2);
            }
        }

        return new TaskMessage(param.action, data, param.extra);
    }

    public final void fetchSession(Activity activity, AppSettings session) throws Exception {

        // Three fresh random byte arrays are generated, and only keyIv goes on to derive the
        // session AES key.
        byte[] publicKeyBytes = Base64Util.decode(session.publicKeyBase64);
        byte[] rsaIv = CryptoUtils.generateIv();
        byte[] nonce = CryptoUtils.generateIv();
        byte[] keyIv = CryptoUtils.generateIv();
        // rsaIv followed by its XOR with keyIv goes to the server, under RSA, so the server can
        // recover both.
        byte[] xorIv = Base64Util.xor(rsaIv, keyIv);
        // rsaIv is passed in the key position of aesEncrypt, the same position requestServer uses
        // for session.keyBytes. The nonce is used as the IV and is sent in clear as "iv".
        String enPublicKey = Base64Util.encode(CryptoUtils.aesEncrypt(publicKeyBytes, rsaIv, nonce));
        // Encrypted with CryptoUtils.publicKey, not with the key decoded from
        // session.publicKeyBase64.
        String enRsaIv = Base64Util.encode(CryptoUtils.rsaEncrypt(xorIv, CryptoUtils.publicKey));
        String nonceBase64 = Base64Util.encode(nonce);

        // Null session fields are sent as empty strings. deviceType is passed as it is.
        FormBody request = new FormBody.Builder()
                .add("command", "getsession")
                .add("operatorInfo", session.operatorInfo == null ? "" : session.operatorInfo)
                .add("coordinate", session.coordinate == null ? "" : session.coordinate)
                .add("wifiInfo", session.wifiInfo == null ? "" : session.wifiInfo)
                .add("nwtworktype", session.networkType == null ? "" : session.networkType)
                .add("email", session.email == null ? "" : session.email)
                .add("version", session.version)
                .add("versioncode", String.valueOf(session.versionCode))
                .add("deviceid", session.deviceId == null ? "" : session.deviceId)
                .add("instanceid", session.deviceId == null ? "" : session.deviceId)
                .add("loginversion", String.valueOf(session.loginVersion))
                .add("codeversion", String.valueOf(session.codeVersion))
                .add("imgversion", String.valueOf(session.imgVersion))
                .add("devicetype", session.deviceType)
                .add("enpk", enPublicKey)
                .add("enaesck", enRsaIv)
                .add("iv", nonceBase64)
                .build();

        // Only progress is forwarded. A failure is detected solely through the null return checked
        // below.
        String json = HttpUtils.fetchString(AppSettings.service3Url, request, new HttpCallbacks.DownloadCallback() {

            @Override
            public void onFailure(String result, int responseCode, String url) {
                // no-op
            }

            @Override
            public void onProgress(long contentLength) {
                if (callback != null) callback.onProgress(contentLength);
            }

            @Override
            public void onComplete(String url) {
                // no-op
            }
        });

        if (json == null) throw new Exception(
                activity.getResources().getString(R.string.connectserverfailed)
        );

        JSONObject data = new JSONObject(json);
        int result = data.getInt("result");

        // The SSL check must come first, so that a server-reported SSL code without data surfaces
        // as SSLHandshakeException and runTask maps it to sslErrorCode.
        if (!data.has("data") && result == sslErrorCode) throw new SSLHandshakeException(
                activity.getString(R.string.sslhandshakeexception)
        );

        if (!data.has("data")) throw new Exception(
                activity.getString(R.string.connectserverfailed)
        );

        String encryptedData = data.getString("data");

        byte[] encryptedText = Base64Util.decode(encryptedData);
        // The data field is decrypted with the session's private key. The inner JSON must hold
        // sessionsk and sessionkey, otherwise a JSONException becomes a generic failure in
        // runTask.
        byte[] decrypted = CryptoUtils.rsaDecrypt(encryptedText, session.privateKey);
        String clearText = new String(decrypted);
        JSONObject object = new JSONObject(clearText);
        String sessionBase64 = object.getString("sessionsk");
        byte[] sessionBytes = Base64Util.decode(sessionBase64);
        // sessionKey is assigned before keyBytes, so an exception from deriveKey leaves the new
        // sessionKey paired with the previous keyBytes.
        session.sessionKey = object.getString("sessionkey");

        // This derived key both encrypts outgoing request bodies and decrypts encrypted responses
        // in requestServer. pendingJson keeps the whole outer response object.
        session.keyBytes = Base64Util.deriveKey(keyIv, sessionBytes);
        session.pendingJson = data;
    }

    /**
     * Delivers the task result to the callback.
     */
    public void deliverResult(TaskMessage msg) {

        if (callback != null) {
            try {

                Activity activity = activityRef.get();

                // getString turns a numeric result of 1 into "1". The error codes written by
                // runTask never match, so only a server-supplied result triggers the redirect.
                if (activity != null
                        && msg.payload.has("result")
                        && msg.payload.getString("result").equals("1")) {

                    AppSettings session =
                            AppSettings.getInstance(activity.getApplicationContext());

                    session.redirectToLogin(activity);
                }
            } catch (Exception e) {
                Log.e("ConnectionTask", e.getMessage(), e);
            }

            // Runs even after a redirect or a logged exception, so the callback always sees the
            // payload.
            callback.onResult(msg.action, msg.payload, msg.extra);
        }
    }

    /**
     * Sends an encrypted request to the app's service endpoint.
     */
    public final JSONObject requestServer(Activity activity, AppSettings session, String service, JSONObject obj)
            throws SocketException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {

        // Without a session key, the redirect runs on the worker thread and the empty object
        // becomes a payload with no "result" field.
        if (session.sessionKey == null) {
            session.redirectToLogin(activity);
            return new JSONObject();
        }

        // A new IV is generated for each request and sent alongside the ciphertext as "iv".
        byte[] iv = CryptoUtils.generateIv();
        byte[] plainBytes = obj.toString().getBytes();
        byte[] encryptedBytes = CryptoUtils.aesEncrypt(plainBytes, session.keyBytes, iv);
        FormBody request = new FormBody.Builder()
                .add("command", "request")
                .add("service", service)
                .add("sessionkey", session.sessionKey)
                .add("data", Base64Util.encode(encryptedBytes))
                .add("iv", Base64Util.encode(iv))
                .add("lang", String.valueOf(session.getLanguage()))
                .build();

        String response = HttpUtils.fetchString(AppSettings.service3Url, request, new HttpCallbacks.DownloadCallback() {

            @Override
            public void onFailure(String result, int responseCode, String url) {
                // no-op
            }

            @Override
            public void onProgress(long contentLength) {
                if (callback != null) callback.onProgress(contentLength);
            }

            @Override
            public void onComplete(String url) {
                // no-op
            }
        });

        if (response == null)
            throw new SocketException(
                    activity.getResources().getString(R.string.operationfailedtryagain) + " #5");

        // A body starting with "{" is taken as plain JSON. For example, 48 decoded bytes split
        // into a 16-byte IV and 32 bytes of ciphertext, while fewer than 16 bytes throws
        // NegativeArraySizeException, which runTask reports as a failure.
        if (!response.startsWith("{")) {
            // encrypted response: the first 16 bytes are the IV, the rest is the cipher text
            byte[] decoded = Base64Util.decode(response);

            byte[] responseIv = new byte[16];
            byte[] cipherText = new byte[decoded.length - 16];
            System.arraycopy(decoded, 0, responseIv, 0, 16);
            System.arraycopy(decoded, 16, cipherText, 0, decoded.length - 16);

            byte[] clearText = CryptoUtils.aesDecrypt(cipherText, session.keyBytes, responseIv);
            response = new String(clearText, StandardCharsets.UTF_8);
        }

        return new JSONObject(response);
    }
}
