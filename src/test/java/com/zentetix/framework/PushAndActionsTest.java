/*
 * Drives the app from launch through its QR scan, push and local-notification paths, and checks
 * what each one starts, posts or credits. Every test calls prepare and launch, directly or through
 * startAndOpenReader, and then opens the started root screen with nextStarted and open. The
 * helpers at the end do four jobs: feed a scan result into the reader, run the started push
 * service, wait for the first posted notification, and register and log in a fresh user over HTTP.
 * Points are read back by logging in again. So a points assertion holds only once the server has
 * recorded the credit before login() is called.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.STEP_MS;
import static com.zentetix.framework.StartApp.dialog;
import static com.zentetix.framework.StartApp.idle;
import static com.zentetix.framework.StartApp.launch;
import static com.zentetix.framework.StartApp.nextStarted;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.post;
import static com.zentetix.framework.StartApp.prepare;
import static com.zentetix.framework.StartApp.texts;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * A scanned QR code, push registration and a push message, the
 * achievement popup, a local notification and the daily-access point, from the app's start.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class,
        StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
public class PushAndActionsTest {

    // Base of the registration and login endpoints that logInNewUser and login post to.
    private static final String HOST = "http://api.studio-one.example";

    @Test
    public void scannedCodeOpensItsController() throws Exception {
        QRReaderActivity reader = startAndOpenReader();
        scan(reader, "{\"class\":\"showcontroller\",\"args\":{\"controller_instance_id\":\"1003\"}}");

        // The controller_instance_id from the scanned args arrives as the instance_id extra of the
        // started EventsListActivity.
        Intent events = nextStarted(EventsListActivity.class, STEP_MS);
        assertEquals("1003", events.getStringExtra("instance_id"));

        // numbers and nested objects in its controller_args (as the JSON parser gives them) go along too
        scan(reader, "{\"class\":\"showcontroller\",\"args\":{\"controller_instance_id\":\"1003\","
                + "\"controller_args\":{\"page\":2,\"filter\":{\"category\":\"yoga\"}}}}");
        events = nextStarted(EventsListActivity.class, STEP_MS);
        assertNotNull(events);
        // The nested filter object arrives as a JSON string extra, so it is parsed back with Gson
        // to reach its category.
        assertEquals("yoga", new Gson().fromJson(events.getStringExtra("filter"), HashMap.class).get("category"));
    }

    // a code holding plain text (not the app's data) shows an error and opens nothing
    @Test
    public void scannedPlainTextShowsAnErrorAndOpensNothing() throws Exception {
        QRReaderActivity reader = startAndOpenReader();
        scan(reader, "hello");

        // The error is read from the latest dialog, so no other dialog may open after the scan;
        // only the title is matched exactly, and the message is just required to be non-empty.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Errore", shadowOf(error).getTitle().toString());
        assertFalse(shadowOf(error).getMessage().toString().isEmpty());
        // A null result from nextStarted with a null class and a 1000 ms limit shows that no
        // activity at all was started after the failed scan.
        assertNull(nextStarted(null, 1000));
    }

    @Test
    public void scannedAchievementRegistersThePointsAndShowsThePopup() throws Exception {
        QRReaderActivity reader = startAndOpenReader();
        // A logged-in session is needed so the award is credited to a user whose points login()
        // can read back.
        logInNewUser(reader);
        // The random UUID makes each action name distinct, so each of the two scans is a separate
        // award.
        scan(reader, "{\"args\":{\"controller_class\":\"AchievementDialog\",\"controller_args\":{\"action\":"
                + "{\"name\":\"qr_bonus_" + UUID.randomUUID() + "\",\"args\":{\"message\":\"Welcome bonus\",\"value\":\"20\"}}}}}");
        idle(300);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AchievementDialog);
        // The string value "20" is displayed as "20.0", so the popup shows the value as a
        // floating-point number.
        assertTrue(texts(popup.getWindow().getDecorView()).containsAll(Arrays.asList("20.0", "Welcome bonus")));
        // points() logs in again, so 20 after the first award and 25 after the second show that
        // each value was added exactly once, whether given as a string or a number.
        assertEquals(20, points());

        // a value given as a number counts too
        scan(reader, "{\"args\":{\"controller_class\":\"AchievementDialog\",\"controller_args\":{\"action\":"
                + "{\"name\":\"qr_bonus_" + UUID.randomUUID() + "\",\"args\":{\"message\":\"Welcome bonus\",\"value\":5}}}}}");
        idle(300);
        assertEquals(25, points());
    }

    @Test
    public void localNotificationActionPostsANotificationThatOpensTheApp() throws Exception {
        Application app = prepare("sidemenu");
        launch();
        open(nextStarted(SlidingNavigationActivity.class, STEP_MS));
        // The first dialog on the root screen must be accepted before the home ComponentContainer
        // starts; the opt-in test below shows that this dialog is the notification prompt.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity home = open(nextStarted(ComponentContainer.class, STEP_MS));

        // The action is built as the map Gson produces from JSON, the same shape dispatchAction
        // receives.
        HashMap<String, Object> action = new Gson().fromJson("{\"class\":\"localnotification\",\"args\":"
                + "{\"controller_class\":\"events\",\"action_id\":\"77\",\"alert_title\":\"Open day\",\"alert_body\":\"Come and try a class\"}}", HashMap.class);
        assertTrue(new UIDataManager(home).dispatchAction(action));

        // notification() returns the first posted one, which here is the only one so far.
        Notification posted = notification(app);
        assertEquals("Come and try a class", shadowOf(posted).getContentText().toString());
        // getSavedIntent gives the intent wrapped in the PendingIntent; it targets
        // AppSplashActivity and carries controller_class as the c extra.
        Intent splash = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("events", splash.getStringExtra("c"));

        // a second notification opens its own content
        action = new Gson().fromJson("{\"class\":\"localnotification\",\"args\":"
                + "{\"controller_class\":\"news\",\"action_id\":\"78\",\"alert_title\":\"New timetable\",\"alert_body\":\"Classes from Monday\"}}", HashMap.class);
        assertTrue(new UIDataManager(home).dispatchAction(action));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is fetched by id 78, the action_id, so each action_id gets its own
        // notification; sending its content intent must start the splash with c set to news, not
        // the first one's events.
        shadowOf(manager).getNotification(78).contentIntent.send();
        assertEquals("news", nextStarted(AppSplashActivity.class, STEP_MS).getStringExtra("c"));
    }

    // registration
    @Test
    public void pushOptInRegistersTheDeviceWithTheServer() throws Exception {
        Application app = prepare("sidemenu");
        launch();
        open(nextStarted(SlidingNavigationActivity.class, STEP_MS));
        AlertDialog optIn = dialog();
        // The opt-in dialog is identified by its title string resource.
        assertEquals(app.getString(R.string.notification_title), shadowOf(optIn).getTitle().toString());
        optIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // runServices runs the started GCMIntentService so registration finishes inside the test.
        runServices(app);

        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        // The registration id must also be stored as dtoken in AppPreference.
        assertEquals(regId, AppPreference.getInstance(app).getString("dtoken"));
    }

    // a message
    @Test
    public void pushMessageNotifiesAndOpensItsSection() throws Exception {
        Application app = prepare("sidemenu");
        launch();
        // the app is up (its settings are in place) when the push comes
        assertNotNull(nextStarted(SlidingNavigationActivity.class, STEP_MS));

        // The broadcast is limited to the app's package so that only its own receiver gets it;
        // alert becomes the notification text and c the section the app later opens.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("alert", "New timetable").putExtra("c", "events").putExtra("id", "e1")
                .putExtra("collapse_key", UUID.randomUUID().toString()));
        runServices(app);

        Notification posted = notification(app);
        assertEquals("New timetable", shadowOf(posted).getContentText().toString());
        Intent splash = shadowOf(posted.contentIntent).getSavedIntent();
        // Opening the splash starts the root screen, which receives the section in its c extra.
        open(splash);
        Activity root = open(nextStarted(SlidingNavigationActivity.class, STEP_MS));
        assertEquals("events", root.getIntent().getStringExtra("c"));
        // The root opens the events list named by c only after its dialog is accepted here.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(nextStarted(EventsListActivity.class, STEP_MS));
    }

    @Test
    public void pushOptInEarnsTheDailyAccessPoint() throws Exception {
        Application app = prepare("sidemenu");
        launch();
        Activity root = open(nextStarted(SlidingNavigationActivity.class, STEP_MS));
        logInNewUser(root);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The daily access point is credited asynchronously, so points are polled every 200 ms
        // until they reach 5 or STEP_MS runs out.
        long end = System.currentTimeMillis() + STEP_MS;
        while (points() != 5 && System.currentTimeMillis() < end)
            idle(200);
        assertEquals(5, points());
    }

    // ---- helpers ----

    private static QRReaderActivity startAndOpenReader() throws Exception {
        Application app = prepare("sidemenu");
        launch();
        open(nextStarted(SlidingNavigationActivity.class, STEP_MS));
        // Camera permission is granted before the reader opens, so its scan button can start the
        // capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The intent for instance 1102 opens a QRReaderActivity, which is why the cast holds.
        QRReaderActivity reader = (QRReaderActivity) open(NavigationFactory.getInstance().getIntentByInstance(app, "1102"));
        return reader;
    }

    /** Taps Scan; the capture screen answers with the code, as zxing's CaptureManager does. */
    private static void scan(QRReaderActivity reader, String code) throws Exception {
        reader.findViewById(R.id.scan).performClick();
        Intent capture = nextStarted(QRCodeReaderActivity.class, STEP_MS);
        assertNotNull(capture);
        // CaptureManager.resultIntent builds the result intent zxing returns, with the code as the
        // result text; receiveResult delivers it to the reader as if the capture screen had
        // finished with RESULT_OK.
        Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(reader).receiveResult(capture, Activity.RESULT_OK, result);
        idle(200);
    }

    /** Runs the services the app (or the push platform's receiver) started, as the system would. */
    private static void runServices(Application app) throws Exception {
        // The loop keeps polling until STEP_MS passes even while no service is queued, since the
        // receiver may start it late; it returns right after running GCMIntentService, and any
        // other started service it pulls is dropped.
        long end = System.currentTimeMillis() + STEP_MS;
        idle(200);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null || System.currentTimeMillis() < end) {
            if (service != null && service.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                // startCommand(0, 1) runs onStartCommand with the queued intent; idle(1500) gives
                // the work it posts time to finish.
                Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
                idle(1500);
                return;
            }
            idle(50);
        }
    }

    private static Notification notification(Application app) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // waitUntil blocks until at least one notification exists; get(0) then takes the first, so
        // a test with several notifications must look them up by id.
        waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    // These are shared by logInNewUser and login, so login() and points() always act for the user
    // registered last.
    private static String email;
    private static String password;

    /** A new user registers and logs in (the session the login screen stores). */
    private static void logInNewUser(Activity activity) throws Exception {
        email = UUID.randomUUID() + "@sepes.example";
        // The password is already MD5-encoded when registering; login() also MD5-encodes the
        // email, while registration sends it plain.
        password = Md5Encoder.encode("pw" + email);
        post(HOST + "/auth/doregister.php", "usr=" + email + "&pwd=" + password);
        // saveSession stores the login answer as the app's session.
        StartApp.saveSession(activity, login());
    }

    private static JSONObject login() throws Exception {
        return new JSONObject(post(HOST + "/auth/dologin.php", "usr=" + Md5Encoder.encode(email) + "&pwd=" + password
                + "&appid=" + MainApplication.getResourceDescriptor().getUser_id()));
    }

    /** The new user's points (a new login answers them). */
    private static long points() throws Exception {
        // Each call performs a fresh login, so the value is the server's current total.
        return login().getLong("points");
    }
}
