/*
 * Exercises WebBridge, the object the main screen registers on its WebView as B1Handler, the way a
 * page calls it. setUp starts an ApiServer, signs a bundle and logs in, then starts a thread named
 * like WebView's JavaBridge thread and opens MainActivity. page() runs each bridge call on that
 * thread while pumping the main looper, and called() and args() read the JavaScript the bridge
 * sends back to the page. Tests play the user's and the system's part through Robolectric shadows,
 * such as picking a picture, granting a permission, moving the location or touching the sensor.
 * tearDown resets statics that would otherwise carry into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanvivel.bcelone.BcelOneLogin;
import com.lanvivel.bcelone.MainActivity;
import com.lanvivel.bcelone.R;
import com.lanvivel.bcelone.TestApp;

import java.io.File;
import java.security.KeyFactory;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import standin.AndroidKeyStore;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Robolectric gives each test a new application, so this is fresh per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppSettings settings;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private WebView webView;
    private WebBridge bridge;
    /**
     * Runs bridge calls off the main thread, like the thread WebView uses for a page's calls.
     */
    private HandlerThread javaBridge;

    /**
     * A bridge call that returns nothing and may throw, for page(Call).
     */
    private interface Call {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // as on a device, the public folders are on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        settings = TestApp.signedBundle(server, "CARD.html", "<html></html>");
        settings.loginToken = "{}";
        // Started before the screen opens and quit in tearDown, so no thread outlives its test.
        javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        // Opened last, once the bundle is signed and the login token is set.
        launch();
    }

    @After
    public void tearDown() throws Exception {
        // FileProvider keeps its path table per authority in a static map, and Robolectric keeps
        // statics between tests, so the map is emptied before the next test's folders are used.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear(); // the provider's folders of this test
        javaBridge.quit();
        server.stop();
        // A static of ConnectionTask, reset so it does not carry into the next test.
        ConnectionTask.sessionFuture = null;
        // Only the biometric test adds this provider; removing one that was never added does
        // nothing.
        Security.removeProvider("AndroidKeyStore");
    }

    /** Opens the main screen, which loads the start page and gives it the bridge. */
    private void launch() {
        // setup() runs create, start and resume, so the start page and its bridge exist after this
        // line.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        webView = activity.findViewById(R.id.webView);
        // The very object the page calls, taken from the WebView shadow rather than built by the
        // test.
        bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("B1Handler");
    }

    /** Calls the bridge as a page does: on the WebView's JavaBridge thread, which has a looper. */
    private <T> T page(Callable<T> call) throws Exception {
        webView.evaluateJavascript("", null); // forgets the page's last call
        // A FutureTask lets the test thread wait for the call and then get its result or its
        // exception.
        FutureTask<T> task = new FutureTask<>(call);
        new Handler(javaBridge.getLooper()).post(task);
        // Under Robolectric the main looper runs only when idled, so it is idled while waiting;
        // otherwise a call that waits for work it posted there would never return.
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(2);
        }
        // One more pass runs whatever the call posted just before it finished.
        ShadowLooper.idleMainLooper();
        // get() rethrows a failed call's exception, wrapped in ExecutionException.
        return task.get();
    }

    /**
     * Wraps a call with no result so it can go through the Callable version.
     */
    private void page(Call call) throws Exception {
        page(() -> {
            call.run();
            return null;
        });
    }

    /** Waits until the page's given function is called, and returns the call's script. */
    private String called(String function) throws Exception {
        // Polls up to 2000 times at 5 ms apart, about ten seconds of sleep, idling the main looper
        // each time so pending callbacks reach the page.
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // The match includes the opening bracket, so another function whose name merely begins
            // the same way is not taken for this one.
            if (js.startsWith(function + "(")) {
                return js;
            }
            Thread.sleep(5);
        }
        throw new AssertionError(function + " not called; last: " + shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** The arguments of the page's last call of the function, as a JSON array. */
    private JSONArray args(String function) throws Exception {
        String js = called(function);
        // Cuts "name(" and the final ")" and wraps the rest in brackets:
        // messageReceived("balance","{…}","cb1") parses as three elements, and signatureReceived()
        // as an empty array.
        return new JSONArray("[" + js.substring(function.length() + 1, js.length() - 1) + "]");
    }

    private Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Falls back to the application's started intents for screens not started from the
        // activity.
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    // 1. Settings and tokens

    @Test
    public void settingsTokensAndDataAreKeptWhereThePageAsks() throws Exception {
        // A third argument of "true" puts the value in the secure store; "false" puts it in the
        // default shared preferences.
        page(() -> bridge.setSetting("pin", "1234", "true"));
        page(() -> bridge.setSetting("theme", "dark", "false"));
        assertEquals("1234", settings.getSecureValue(app, "pin"));
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(app).getString("theme", null));
        assertEquals("1234", page(() -> bridge.getSetting("pin", "true")));
        // Read with "false", the pin is looked for in the plain preferences and comes back as an
        // empty string.
        assertEquals("", page(() -> bridge.getSetting("pin", "false")));
        // An empty flag also reads the plain preferences.
        assertEquals("dark", page(() -> bridge.getSetting("theme", "")));
        // Removal follows the same flag; afterwards both reads give an empty string, not null.
        page(() -> bridge.removeSetting("pin", "", "true"));
        page(() -> bridge.removeSetting("theme", "", "false"));
        assertEquals("", page(() -> bridge.getSetting("pin", "true")));
        assertEquals("", page(() -> bridge.getSetting("theme", "false")));

        page(() -> bridge.saveAuthToken("token", "t-1"));
        assertEquals("t-1", page(() -> bridge.loadAuthToken("token")));
        page(() -> bridge.saveData("rates", "{\"usd\":21000}"));
        assertEquals("{\"usd\":21000}", page(() -> bridge.loadData("rates")));
        // A key never saved comes back as an empty JSON object.
        assertEquals("{}", page(() -> bridge.loadData("fees")));
    }

    // 2. Server messages

    @Test
    public void aMessageGoesEncryptedToTheServerAndItsAnswerReachesThePage() throws Exception {
        // The reply arrives later, as messageReceived(service, replyJson, callbackId).
        page(() -> bridge.sendMessage("balance", "{\"account\":\"A1\"}", "cb1"));
        JSONArray call = args("messageReceived");
        assertEquals("balance", call.getString(0));
        assertEquals("cb1", call.getString(2));
        JSONObject reply = new JSONObject(call.getString(1));
        assertEquals(0, reply.getInt("result"));
        assertEquals("balance", reply.getString("service"));
        assertEquals("A1", reply.getJSONObject("data").getString("account"));
        String session = page(() -> bridge.getSessionKey());
        // After the first message, a 32-character session key exists.
        assertEquals(32, session.length());

        page(() -> bridge.sendMessage("history", "{}", "cb2"));
        assertEquals("cb2", args("messageReceived").getString(2));
        // The second message reuses that session key rather than making a new one.
        assertEquals(session, page(() -> bridge.getSessionKey()));
    }

    @Test
    public void aReplyWithResultOneAlsoOpensTheLoginScreen() throws Exception {
        // The server answers result 1 for this stored session.
        settings.sessionKey = "expired";
        settings.keyBytes = new byte[16];
        page(() -> bridge.sendMessage("balance", "{}", "cb"));
        assertEquals(1, new JSONObject(args("messageReceived").getString(1)).getInt("result"));
        // Besides passing the reply on, the bridge starts the login screen.
        assertEquals(BcelOneLogin.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void withTheServerDownThePageGetsTheConnectionError() throws Exception {
        server.stop();
        page(() -> bridge.sendMessage("balance", "{}", "cb"));
        JSONObject reply = new JSONObject(args("messageReceived").getString(1));
        // The page gets ConnectionTask.failureCode and the connectserverfailed text, and no
        // session key is kept.
        assertEquals(ConnectionTask.failureCode, reply.getInt("result"));
        assertEquals(activity.getString(R.string.connectserverfailed), reply.getString("message"));
        assertEquals("", page(() -> bridge.getSessionKey()));
    }

    // 3. Client info

    @Test
    public void clientInfoReturnsTheStoredValues() throws Exception {
        settings.pushId = "push-1";
        settings.email = "a@b.la";
        settings.coordinate = "17.9, 102.6, 5.0, now";
        settings.biometricName = "Ana";
        // getClientData is JSON built from the stored settings plus the app version; getDeviceInfo
        // returns the same text.
        JSONObject data = new JSONObject(page(() -> bridge.getClientData()));
        assertEquals("push-1", data.getString("pushid"));
        assertEquals("a@b.la", data.getString("email"));
        assertEquals("17.9, 102.6, 5.0, now", data.getString("coordinate"));
        assertEquals("Ana", data.getString("biometricname"));
        assertEquals("4.16", data.getString("version"));
        assertEquals(data.toString(), page(() -> bridge.getDeviceInfo()));

        assertEquals("Built-in screen", page(() -> bridge.getDisplays()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/.Reader");
        // getAccessibilityApps returns the secure ENABLED_ACCESSIBILITY_SERVICES setting as
        // stored.
        assertEquals("a.b/.Reader", page(() -> bridge.getAccessibilityApps()));
        assertEquals("true", page(() -> bridge.getNotificationStatus()));
        // The notification status is read again on each call.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("false", page(() -> bridge.getNotificationStatus()));
    }

    // 4. App integrity

    /** The nonce that an integrity answer was given for. */
    private static String nonceOf(String jws) throws Exception {
        // The answer is a JWS whose middle part is URL-safe Base64 JSON; its nonce field holds the
        // nonce in Base64Util encoding.
        String payload = new String(android.util.Base64.decode(jws.split("\\.")[1], android.util.Base64.URL_SAFE));
        return new String(Base64Util.decode(new JSONObject(payload).getString("nonce")));
    }

    @Test
    public void checkAppAnswersFromTheIntegrityService() throws Exception {
        // checkApp returns the token directly, while checkAppCallback calls checkAppResult(nonce,
        // token) instead.
        assertEquals("nonce-0123456789", nonceOf(page(() -> bridge.checkApp("nonce-0123456789"))));
        page(() -> bridge.checkAppCallback("nonce-abcdefghij"));
        JSONArray call = args("checkAppResult");
        assertEquals("nonce-abcdefghij", call.getString(0));
        assertEquals("nonce-abcdefghij", nonceOf(call.getString(1)));
    }

    // 5. Pictures

    /** A 40x30 PNG file, as the gallery would hand over. */
    private Uri picture() throws Exception {
        // ImageIO writes real PNG bytes that the app can open like a gallery file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xFF0000);
        File file = new File(app.getCacheDir(), "picked.png");
        javax.imageio.ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** The user leaves the screen with the given action that the page opened, with this result. */
    private void answer(String action, int result, Intent data) {
        Intent screen;
        // Started screens are taken in order, skipping those with other actions, until one with
        // the action; if none has it, the loop ends in a NullPointerException.
        do {
            screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!action.equals(screen.getAction()));
        // receiveResult hands the result to the activity as the system would on the user's return.
        shadowOf(activity).receiveResult(screen, result, data);
    }

    /** The user picks the picture in the chooser the page opened. */
    private void choose(Uri picture) {
        // The page opens a chooser, so the pick is answered to the ACTION_CHOOSER intent.
        answer(Intent.ACTION_CHOOSER, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The JPEG's image (Robolectric's bitmaps keep sizes but not the pixels of a decoded file). */
    private static java.awt.image.BufferedImage jpeg(byte[] bytes) throws Exception {
        // The first two bytes must be FF D8, the JPEG start marker; & 0xFF stops a byte such as
        // (byte) 0xFF from sign-extending to -1.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
    }

    @Test
    public void pickPictureSendsTheChosenPictureAsJpeg() throws Exception {
        // Granted before the call, so the bridge can go straight to the chooser.
        shadowOf(app).grantPermissions(PermissionHelper.getGalleryPermissions());
        page(() -> bridge.pickPicture("p1", "80"));
        choose(picture());
        JSONArray call = args("uploadCompleted");
        assertEquals("p1", call.getString(1));
        assertEquals(0, call.getJSONObject(0).getInt("result"));
        // The first argument holds result 0 and the picture as Base64 JPEG; the callback id comes
        // second.
        assertNotNull(jpeg(Base64Util.decode(call.getJSONObject(0).getString("base64"))));
    }

    @Test
    public void pickPictureOnceStorageIsAllowedStillSendsTheJpeg() throws Exception {
        // Without the permission the call stops at a request; granting it and delivering the
        // result lets the bridge go on to the chooser.
        page(() -> bridge.pickPicture("p2", "80"));
        shadowOf(app).grantPermissions(PermissionHelper.getGalleryPermissions());
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PermissionHelper.getGalleryPermissions(), new int[]{PackageManager.PERMISSION_GRANTED});
        choose(picture());
        JSONArray call = args("uploadCompleted");
        assertEquals("p2", call.getString(1));
        assertNotNull(jpeg(Base64Util.decode(call.getJSONObject(0).getString("base64"))));
    }

    @Test
    public void uploadPictureSendsTheServersFileName() throws Exception {
        shadowOf(app).grantPermissions(PermissionHelper.getGalleryPermissions());
        // The upload goes to the ApiServer's own upload path, so the file lands in its uploadDir.
        page(() -> bridge.uploadPicture("u1", server.url() + "upload", "80"));
        choose(picture());
        JSONArray call = args("uploadCompleted");
        assertEquals("u1", call.getString(1));
        assertEquals(0, call.getJSONObject(0).getInt("result"));
        // The page gets the name the server stored the file under.
        File stored = new File(server.uploadDir(), call.getJSONObject(0).getString("filename"));
        assertNotNull(jpeg(java.nio.file.Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void anUploadTheServerDoesNotTakeGetsAnError() throws Exception {
        shadowOf(app).grantPermissions(PermissionHelper.getGalleryPermissions());
        server.stop();
        page(() -> bridge.uploadPicture("u2", server.url() + "upload", "80"));
        choose(picture());
        JSONArray call = args("uploadCompleted");
        assertEquals("u2", call.getString(1));
        // With the server stopped, the upload fails and the page gets result 99.
        assertEquals(99, call.getJSONObject(0).getInt("result"));
    }

    @Test
    public void savePictureWritesAPngToPicturesAndTheGallery() throws Exception {
        shadowOf(app).grantPermissions(PermissionHelper.getGalleryPermissions());
        String data = Base64Util.encode(bytes(picture()));
        page(() -> bridge.savePicture("receipt-1.png", data));
        // pictureSaved echoes the saved data, quoted as JSONObject.quote does.
        assertEquals("pictureSaved(" + JSONObject.quote(data) + ")", called("pictureSaved"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppImages/receipt-1.png");
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG.
        assertEquals("PNG", new String(bytes(Uri.fromFile(saved)), 1, 3, "US-ASCII"));
        // The gallery entry has the name without its extension and the Pictures/AppImages relative
        // path.
        ContentValues entry = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("receipt-1", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/AppImages", entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    private byte[] bytes(Uri uri) throws Exception {
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The file the page shared, as the app that gets the share chooser's intent reads it. */
    private byte[] shared(String mimeType) throws Exception {
        // The started intent is a chooser: the send intent the user would pick is in its
        // EXTRA_INTENT, and the file is read from EXTRA_STREAM through the content resolver.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mimeType, send.getType());
        return bytes(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareHandsTheSavedFileToAChooser() throws Exception {
        byte[] pdf = "%PDF-1.4 statement".getBytes("US-ASCII");
        // Each share call starts its own chooser, which is read back before the next call.
        assertTrue(page(() -> bridge.share("application/pdf", "statement.pdf", Base64Util.encode(pdf))));
        assertEquals(new String(pdf, "US-ASCII"), new String(shared("application/pdf"), "US-ASCII"));
        String image = Base64Util.encode(bytes(picture()));
        assertTrue(page(() -> bridge.share("image/png", "card.png", image)));
        assertEquals("PNG", new String(shared("image/png"), 1, 3, "US-ASCII"));
        // shareUrl sends the URL as EXTRA_TEXT rather than as a file.
        page(() -> bridge.shareUrl("https://bank.example/r/1", "sans"));
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://bank.example/r/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // 6. Screen capture

    @Test
    public void captureScreenSendsAJpegOfThePage() throws Exception {
        // Robolectric's WebView drops its frame; a device's fills the screen
        ReflectionHelpers.setField(webView, "mRight", 320);
        // With the frame set by hand to 320 by 400, the snapshot has a size.
        ReflectionHelpers.setField(webView, "mBottom", 400);
        page(() -> bridge.freezeView());
        ImageView snapshot = activity.findViewById(R.id.freezeFrame);
        assertEquals(View.VISIBLE, snapshot.getVisibility());
        // freezeView shows a snapshot of the page over it, at the WebView's 400-pixel height.
        assertEquals(400, ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getHeight());
        page(() -> bridge.unfreezeView(300));
        // unfreezeView(300) hides the snapshot only after 300 ms of main-looper time, not at once.
        assertEquals(View.VISIBLE, snapshot.getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, snapshot.getVisibility());

        float density = activity.getResources().getDisplayMetrics().density;
        // The size is scaled by density: 100 by 50 at density 2.0 gives a 200 by 100 JPEG, with
        // the int cast truncating any fraction.
        page(() -> bridge.captureScreen(100, 50, 90, 200));
        // The capture is read only after 200 ms of main-looper time.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        java.awt.image.BufferedImage image = jpeg(Base64Util.decode(args("screenCaptured").getString(0)));
        assertEquals((int) (100 * density), image.getWidth());
        assertEquals((int) (50 * density), image.getHeight());
    }

    // 7. Contacts

    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same two rows, whatever the URI, projection or selection; only the
         * display name and number columns exist.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Ana", "+856 20 555 0101"});
            cursor.addRow(new Object[]{"Bo", "021 555 0102"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void getContactsSendsNamesAndNumbersOnceAllowed() throws Exception {
        // Registered under the contacts authority, so the app's queries reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        page(() -> bridge.getContacts());
        // The grant comes after the call, and the result handler is called by hand, as the system
        // would once the user allows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        JSONArray contacts = new JSONArray(args("contactsCallback").getString(0));
        // Both rows arrive in cursor order, each as a name and phone object.
        assertEquals(2, contacts.length());
        assertEquals("Ana", contacts.getJSONObject(0).getString("name"));
        assertEquals("021 555 0102", contacts.getJSONObject(1).getString("phone"));
    }

    // 8. Location

    private Location fix(double lat, double lng, float accuracy) {
        // A GPS fix stamped with the current wall-clock and elapsed-realtime times, as a fresh fix
        // from the system is.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void requestLocationUpdatesSendsTheFirstFixAccurateEnough() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // With "50", the 120 m fix is passed over, and the 12 m one, arriving after 6 s of
        // main-looper time, is sent.
        page(() -> bridge.requestLocationUpdates("50"));
        shadowOf(manager).simulateLocation(fix(17.96, 102.61, 120f));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        shadowOf(manager).simulateLocation(fix(17.97, 102.62, 12f));
        String coordinate = args("coordinateReceived").getString(0);
        // The text starts with latitude, longitude and accuracy, and is also stored in the
        // settings.
        assertTrue(coordinate, coordinate.startsWith("17.97, 102.62, 12.0, "));
        assertEquals(coordinate, settings.coordinate);
    }

    @Test
    public void withLocationOffThePageIsToldTheUserDidNotTurnItOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off, the bridge opens the location settings screen for a result.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settings.pendingJson = new JSONObject();
        settings.coordinate = "17.9, 102.6, 5.0, earlier";
        page(() -> bridge.requestLocationUpdates("50"));
        // The user comes back without turning location on; the page gets the stored coordinate
        // with a suffix that says so.
        answer(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Activity.RESULT_CANCELED, null);
        assertEquals("17.9, 102.6, 5.0, earlier, user not turn on location service", args("coordinateReceived").getString(0));
    }

    @Test
    public void aTurnedMainScreenStillStoresTheLastKnownFix() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // The screen is recreated before the fix arrives; after pause and resume, the stored
        // coordinate still ends with ", lastknow".
        screen.recreate();
        shadowOf(screen.get().getSystemService(LocationManager.class)).simulateLocation(fix(17.5, 102.5, 8f));
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.coordinate, settings.coordinate.startsWith("17.5, 102.5, 8.0, ") && settings.coordinate.endsWith(", lastknow"));
    }

    @Test
    public void getLocationReturnsTheLastFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(17.5, 102.5, 8f));
        // getLocation returns the last fix as JSON.
        JSONObject location = new JSONObject(page(() -> bridge.getLocation()));
        assertEquals(17.5, location.getDouble("latitude"), 1e-9);
        assertEquals(102.5, location.getDouble("longitude"), 1e-9);
        assertEquals(8.0, location.getDouble("accuracy"), 1e-9);
    }

    @Test
    public void withoutPermissionLocationCallsAskForIt() throws Exception {
        // Each call asks with its own request code: GPS for getLocationPermission, and LOCATION
        // for getLocation, which returns "{}" meanwhile.
        page(() -> bridge.getLocationPermission());
        assertEquals(PermissionHelper.GPS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("{}", page(() -> bridge.getLocation()));
        assertEquals(PermissionHelper.LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    // 9. Biometrics

    @Test
    public void aBiometricKeySignsThePagesMessage() throws Exception {
        // A provider from the standin package, added only here and removed in tearDown.
        Security.addProvider(new AndroidKeyStore());
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        // isBiometricSupported follows the shadow BiometricManager.
        assertEquals("true", page(() -> bridge.isBiometricSupported()));
        // The public key arrives as Base64 X.509 bytes and is used below to check the signature.
        byte[] key = Base64Util.decode(page(() -> bridge.getBiometricKey()));
        page(() -> bridge.setBiometric(1, "a@b.la", "Ana"));
        assertEquals("a@b.la", settings.biometricEmail);

        // The screen is opened again, so signing runs on a new screen that has only the stored
        // settings.
        launch();
        page(() -> bridge.signBiometric("pay 5"));
        // signBiometric waits on the prompt; the touch completes it with the prompt's own crypto
        // object.
        touchSensor();
        JSONArray call = args("signatureReceived");
        assertEquals("pay 5", call.getString(0));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key)));
        verifier.update("pay 5".getBytes("UTF-8"));
        // The signature is SHA256withECDSA over the UTF-8 bytes of the message.
        assertTrue(verifier.verify(Base64Util.decode(call.getString(1))));

        // Turning biometrics off clears the email, and a later sign call gets signatureReceived()
        // with no arguments.
        page(() -> bridge.setBiometric(0, "", ""));
        assertNull(settings.biometricEmail);
        page(() -> bridge.signBiometric("pay 6"));
        assertEquals("signatureReceived()", called("signatureReceived"));
    }

    /** The user's touch: the prompt reports success with the crypto object it was given, as a device does. */
    private void touchSensor() throws Exception {
        // Reaches androidx.biometric's view model by reflection and calls its success callback as
        // a device would after a touch; the private names used here must match that library.
        Object model = new androidx.lifecycle.ViewModelProvider(activity)
                .get(Class.forName("androidx.biometric.BiometricViewModel").asSubclass(androidx.lifecycle.ViewModel.class));
        java.lang.reflect.Method crypto = model.getClass().getDeclaredMethod("getCryptoObject");
        java.lang.reflect.Method callback = model.getClass().getDeclaredMethod("getClientCallback");
        crypto.setAccessible(true);
        callback.setAccessible(true);
        java.lang.reflect.Constructor<androidx.biometric.BiometricPrompt.AuthenticationResult> result =
                androidx.biometric.BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(
                        androidx.biometric.BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((androidx.biometric.BiometricPrompt.AuthenticationCallback) callback.invoke(model)).onAuthenticationSucceeded(
                result.newInstance(crypto.invoke(model), androidx.biometric.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    // 10. Session and account

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        settings.sessionKey = "s";
        page(() -> bridge.logout());
        // logout clears both the session key and the login token before opening login.
        assertNull(settings.sessionKey);
        assertNull(settings.loginToken);
        assertEquals(BcelOneLogin.class.getName(), started().getComponent().getClassName());
        page(() -> bridge.logoutAndExitApp());
        // logoutAndExitApp finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setServerStoresTheChosenBaseUrl() throws Exception {
        // With "n", setServer stores a base URL, sets service3Url from it and opens login.
        page(() -> bridge.setServer("n"));
        assertEquals("https://203.0.113.10/service3", AppSettings.service3Url);
        assertEquals("https://203.0.113.10/", app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("serverUrl", null));
        assertEquals(BcelOneLogin.class.getName(), started().getComponent().getClassName());
        // Points the settings back at this test's server.
        settings.setServerUrl(server.url());
    }

    @Test
    public void setLanguageRecreatesTheScreenInThatLanguage() throws Exception {
        // Language 2 is stored as "vi" and the screen is rebuilt, so the controller now holds a
        // new activity whose strings are in that language.
        page(() -> bridge.setLanguage(2));
        assertEquals("vi", app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("language", null));
        assertTrue(screen.get() != activity);
        assertEquals("Nhấn quay lại lần nữa để thoát", screen.get().getString(R.string.press_back_to_exit));
    }

    @Test
    public void userDataIsStoredUnlessEmptyOrNull() throws Exception {
        page(() -> bridge.responeUserData("Ana", "a@b.la"));
        // The "null" string and the empty string leave the stored name and email as they were.
        page(() -> bridge.responeUserData("null", ""));
        assertEquals("Ana", settings.biometricName);
        // The email is kept under biometricEmail in the AppSettings preferences.
        assertEquals("a@b.la", app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("biometricEmail", null));
    }

    @Test
    public void theLoginPageHandsOverTheLoginAndOpensHome() throws Exception {
        // Both login paths run on a new login screen, setLoginData first and showHomeScreen
        // second; each stores the data as the login token and starts MainActivity.
        for (int i = 0; i < 2; i++) {
            BcelOneLogin login = Robolectric.buildActivity(BcelOneLogin.class).setup().get();
            WebBridge loginBridge = (WebBridge) shadowOf((WebView) login.findViewById(R.id.webView)).getJavascriptInterface("B1Handler");
            String data = "{\"user\":\"ana" + i + "\"}";
            if (i == 0) {
                page(() -> loginBridge.setLoginData(data));
            } else {
                page(() -> loginBridge.showHomeScreen(data));
            }
            assertEquals(data, settings.loginToken);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // 11. Window

    @Test
    public void thePageSetsTheWindowFlags() throws Exception {
        page(() -> bridge.disableSecureWindow());
        // Only the FLAG_SECURE bit is compared, so other window flags do not matter.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        page(() -> bridge.enableSecureWindow());
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        page(() -> bridge.setStatusBarBackgroundColor("#FF0000", "light"));
        // "#FF0000" becomes the opaque int 0xFFFF0000, and "light" sets the light status bar flag.
        assertEquals(0xFFFF0000, activity.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    // 12. Proximity

    @Test
    public void theProximitySensorReportsDistances() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(sensor);
        // Registers a listener on the proximity sensor that the test added to the shadow
        // SensorManager.
        page(() -> bridge.startProximitySensor());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{3f}).build());
        // The distance reaches the page as a float.
        assertEquals("onProximitySensorChanged(3.0)", called("onProximitySensorChanged"));
        page(() -> bridge.stopProximitySensor());
        // Stopping unregisters every listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // 13. Date picker

    @Test
    public void theDatePickerSendsTheChosenDate() throws Exception {
        page(() -> bridge.showDatePicker("2024-05-17"));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The OK press also goes through page(), so the last script is reset and the main looper
        // pumped before called() reads the result.
        page(() -> dialog.onClick(dialog, DatePickerDialog.BUTTON_POSITIVE));
        // The page gets the month as written in the date string, though DatePickerDialog counts
        // months from 0.
        assertEquals("dateReceived(2024,5,17)", called("dateReceived"));
    }

    // 14. System screens and the rest

    @Test
    public void systemScreensOpen() throws Exception {
        page(() -> bridge.openLink("https://bank.example/help"));
        assertEquals(Uri.parse("https://bank.example/help"), started().getData());
        page(() -> bridge.openSettings(Settings.ACTION_WIFI_SETTINGS));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        page(() -> bridge.openAppInfo("com.other.app"));
        // openAppInfo builds a package: URI for the named app.
        assertEquals(Uri.parse("package:com.other.app"), started().getData());
        page(() -> bridge.openAccessibilitySettings());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        page(() -> bridge.openNotificationSetting());
        Intent notifications = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        // The notification settings screen names this app's package.
        assertEquals(app.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        page(() -> bridge.getAudioPermission());
        // getAudioPermission asks for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    // 15. Server answers with an error status

    @Test
    public void anErrorStatusReachesThePageAsAFailedCallNotAsATimeout() throws Exception {
        // A second local HTTP server on a free port answers every request with status 500 and no
        // body, which is what length -1 means.
        com.sun.net.httpserver.HttpServer failing =
                com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // service3Url is static, so pointing it here sends the bridge's next message to the
            // failing server.
            AppSettings.service3Url = "http://127.0.0.1:" + failing.getAddress().getPort() + "/service3";
            settings.sessionKey = "s1";
            settings.keyBytes = new byte[16];
            page(() -> bridge.sendMessage("balance", "{}", "cb"));
            JSONObject reply = new JSONObject(args("messageReceived").getString(1));
            // The page gets the same failure code and text as with the server down, within
            // called()'s polling time.
            assertEquals(ConnectionTask.failureCode, reply.getInt("result"));
            assertEquals(activity.getString(R.string.connectserverfailed), reply.getString("message"));
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            failing.stop(0);
        }
    }
}
