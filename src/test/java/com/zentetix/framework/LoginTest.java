/*
 * Walks the account flows (e-mail and Facebook login, registration, password recovery, terms, card
 * linking, the card screen, the account screen, logouts and the club login) through the screens
 * the app opens. Each test starts the app through startApp, which prepares a navigation, launches
 * the app and waits for its first navigation screen. Screens are opened by intent through open,
 * which also runs the main looper. Views are found by hint or by clickable text in a depth-first
 * search of the window. A screen started for a result hands its result code and intent back to its
 * opener by hand through receiveResult. waitUntil gives each wait 20 seconds, running the main
 * looper every 20 ms.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The accounts (login, Facebook, registration, password recovery, terms, loyalty card, account,
 * logouts, club login) through the screens the app opens, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * The account the tests expect to log in with. They expect it to carry the name "Demo User"
     * and card 2000000000017, and its e-mail is also the address refused for a new Facebook
     * account.
     */
    private static final String DEMO = "demo@sepes.example";
    private static final String DEMO_PASSWORD = "demo1234";

    // ---- login and the login rules ----

    @Test
    public void emailLoginFromLoginViewControllerSavesTheSession() throws Exception {
        startApp();
        // openLogin opens whatever class the factory maps to "LoginViewController", so the mapping
        // itself is checked first.
        assertEquals(LoginViewActivityNew.class, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));

        login(DEMO, DEMO_PASSWORD);

        // A successful login leaves both a stored token and the user's full name in the
        // preferences.
        assertTrue(SessionProvider.haveLoginToken(app()));
        assertEquals("Demo User", AppPreference.getInstance(app()).getString("full_name"));
    }

    @Test
    public void anAnswerWithCodeAndMessageIsAFailedLogin() throws Exception {
        startApp();
        Activity login = openLogin();
        type(login, R.string.email_hint, DEMO);
        type(login, R.string.password_hint, "not-the-password");
        // Buttons are matched by their upper-cased label, as the login screen shows them.
        click(login, app().getString(R.string.login_btn_text).toUpperCase());

        // After a wrong password, the failure alert appears, the login screen stays open and no
        // token is stored.
        waitForDialog(app().getString(R.string.login_failure_text));
        assertFalse(login.isFinishing());
        assertFalse(SessionProvider.haveLoginToken(app()));
    }

    @Test
    public void anEmptyEmailIsAskedForBeforeAnyRequest() throws Exception {
        startApp();
        Activity login = openLogin();
        type(login, R.string.password_hint, DEMO_PASSWORD);
        click(login, app().getString(R.string.login_btn_text).toUpperCase());

        // Read with no wait: the alert must already show once click has run the main looper, that
        // is, before any request.
        assertEquals(app().getString(R.string.email_hint), dialogMessage());
        assertFalse(login.isFinishing());
    }

    // ---- Facebook, with the userexists branches 407, 406 and 404 ----

    @Test
    public void facebookUserLogsInThroughFacebookLogin() throws Exception {
        String email = newEmail();
        String fbId = newId();
        // The Facebook profile is set up before the app starts, so the login button finds it.
        facebookAccount(fbId, email);
        startApp();
        // Registers the account beforehand with its Facebook id and an Md5-encoded password, so
        // the Facebook login finds an existing user and logs in directly.
        post("https://api.builder.example/auth/doregister.php?", "usr=" + email + "&pwd=" + Md5Encoder.encode("fbpass1")
                + "&appid=demoapp01&fb_user_id=" + fbId);
        Activity login = openLogin();

        click(login, app().getString(R.string.lg_connect_facebook).toUpperCase());

        // The login screen finishing is what marks the Facebook login as done.
        waitUntil("the Facebook login", login::isFinishing);
        assertTrue(SessionProvider.haveLoginToken(app()));
        assertTrue(AppPreference.getInstance(app()).getBoolean("fb_login"));
    }

    @Test
    public void newFacebookUserRegistersWithTheProfile() throws Exception {
        String email = newEmail();
        facebookAccount(newId(), email);
        startApp();
        Activity login = openLogin();
        click(login, app().getString(R.string.lg_connect_facebook).toUpperCase());
        // An unknown Facebook e-mail leads to FacebookRegistrationActivity instead. The test sets
        // its password twice and submits it.
        Activity registration = open(StartApp.nextStarted(FacebookRegistrationActivity.class, StartApp.STEP_MS));

        ((ClearableEditText) registration.findViewById(R.id.etPwd)).setText("fbpass1");
        ((ClearableEditText) registration.findViewById(R.id.etConfirmPwd)).setText("fbpass1");
        registration.findViewById(R.id.btnSubmit).performClick();

        waitUntil("the login after the registration", registration::isFinishing);
        // The registration ends with RESULT_OK and stores the profile's e-mail as the user's.
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertEquals(email, UserData.getInstance(app()).getUserData(UserData.KEY_EMAIL));
        assertTrue(SessionProvider.haveLoginToken(app()));
    }

    @Test
    public void facebookEmailOfAPasswordAccountIsRefused() throws Exception {
        // A Facebook profile carrying the demo user's e-mail is refused with the user-exists
        // message.
        facebookAccount(newId(), DEMO);
        startApp();
        Activity login = openLogin();

        click(login, app().getString(R.string.lg_connect_facebook).toUpperCase());

        waitForDialog(app().getString(R.string.user_existed_message));
        assertFalse(login.isFinishing());
        assertFalse(SessionProvider.haveLoginToken(app()));
    }

    // ---- registration by form, whose credentials the login submits ----

    @Test
    public void formRegistrationHandsItsCredentialsToTheLogin() throws Exception {
        String email = newEmail();
        startApp();
        Activity login = openLogin();
        click(login, app().getString(R.string.registration).toUpperCase());
        // The registration is started for a result. The same request's intent is later used to
        // hand that result back to the login.
        ShadowActivity.IntentForResult request = startedForResult(login);
        Activity registration = open(request.intent);
        assertTrue(registration instanceof RegistrationViewActivity);

        ((ClearableEditText) registration.findViewById(R.id.etAccount)).setText(email);
        ((ClearableEditText) registration.findViewById(R.id.etPwd)).setText("secret12");
        ((ClearableEditText) registration.findViewById(R.id.etConfirmPwd)).setText("secret12");
        registration.findViewById(R.id.btnSubmit).performClick();
        waitForDialog(app().getString(R.string.registration_ok));
        // The positive button closes the success alert, and the registration must then be
        // finishing.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(registration.isFinishing());

        // The login receives the registration's result code and intent, then logs in with them and
        // finishes.
        shadowOf(login).receiveResult(request.intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        waitUntil("the login with the new account", login::isFinishing);
        assertEquals(email, UserData.getInstance(app()).getUserData(UserData.KEY_EMAIL));
    }

    // ---- password recovery ----

    @Test
    public void passwordRecoveryFromTheLoginSendsTheEmail() throws Exception {
        startApp();
        Activity login = openLogin();
        click(login, app().getString(R.string.recover_password));
        // The recovery link starts the next activity from the login, which is opened here.
        Activity recovery = open(shadowOf(login).getNextStartedActivity());

        ((EditText) find(recovery, EditText.class, e -> "E-mail".equals(String.valueOf(e.getHint())))).setText(DEMO);
        // The recovery screen's button is found by its literal "Send" label. The confirmation
        // alert's text is then matched by contains.
        click(recovery, "Send");

        waitForDialog("a new password is on its way");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(recovery.isFinishing());
    }

    // ---- terms and conditions ----

    @Test
    public void termsOpenTheConfiguredScreen() throws Exception {
        startApp();
        Activity login = openLogin();
        click(login, app().getString(R.string.read_terms_and_conditions));
        Intent terms = shadowOf(login).getNextStartedActivity();
        // The terms open in a ComponentContainer. The text is awaited because it loads after the
        // screen opens.
        assertEquals(ComponentContainer.class.getName(), terms.getComponent().getClassName());

        Activity screen = open(terms);
        waitUntil("the terms text", () -> find(screen, TextView.class,
                t -> t.getText().toString().startsWith("Terms and conditions:")) != null);
    }

    // ---- link a loyalty card, scanned ----

    @Test
    public void linkingAScannedCardLogsItsOwnerIn() throws Exception {
        startApp();
        // The camera permission is granted before the link screen, where the scan button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity login = openLogin();
        click(login, app().getString(R.string.link_a_card).toUpperCase());
        ShadowActivity.IntentForResult request = startedForResult(login);
        Activity linkCard = open(request.intent);

        click(linkCard, app().getString(R.string.scan_your_card).toUpperCase());
        ShadowActivity.IntentForResult scan = startedForResult(linkCard);
        assertEquals(BarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's result is handed back by hand as the SCAN_RESULT extra, and the link
        // screen writes it into its card field.
        shadowOf(linkCard).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2000000000031"));
        assertEquals("2000000000031", hinted(linkCard, R.string.card_hint).getText().toString());
        type(linkCard, R.string.email_hint, "paolo@club.example");
        type(linkCard, R.string.password_hint, "paolo123");
        // "INVIA" is the link screen's literal button label, matched exactly.
        click(linkCard, "INVIA");
        waitForDialog("Carta collegata");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Handing the link result to the login logs the card's owner in and stores the card number
        // as external_sw_id.
        shadowOf(login).receiveResult(request.intent, shadowOf(linkCard).getResultCode(), shadowOf(linkCard).getResultIntent());
        waitUntil("the login of the card owner", login::isFinishing);
        assertEquals("2000000000031", UserData.getInstance(app()).getUserData("external_sw_id"));
    }

    // a card, e-mail and password typed and sent while the server is down: the failure alert, the screen stays
    @Test
    public void linkingACardWhileTheServerIsDownShowsTheFailure() throws Exception {
        startApp();
        Activity login = openLogin();
        click(login, app().getString(R.string.link_a_card).toUpperCase());
        Activity linkCard = open(startedForResult(login).intent);
        type(linkCard, R.string.card_hint, "2000000000031");
        type(linkCard, R.string.email_hint, "paolo@club.example");
        type(linkCard, R.string.password_hint, "paolo123");
        // The server goes down only after the fields are filled. It is restarted in finally even
        // if the wait for the failure times out.
        StubServer.stop();
        try {
            click(linkCard, "INVIA");
            waitForDialog(app().getString(R.string.registration_failed));
        } finally {
            StubServer.start();
        }
        // After the failure, the link screen stays open.
        assertFalse(linkCard.isFinishing());
    }

    // ---- the card barcode ----

    @Test
    public void cardScreenShowsTheBarcodeOfTheSessionCard() throws Exception {
        startApp();
        login(DEMO, DEMO_PASSWORD);

        Activity card = open(NavigationFactory.getInstance().getIntentByInstance(app(), "1305"));

        // The code label must end with the demo user's card number, and a barcode image must have
        // been drawn.
        assertTrue(((TextView) card.findViewById(R.id.code_label)).getText().toString().endsWith("2000000000017"));
        assertNotNull(((ImageView) card.findViewById(R.id.barcode_image)).getDrawable());
        assertEquals(View.GONE, card.findViewById(R.id.not_logged_layout).getVisibility());
    }

    @Test
    public void cardScreenOpensWithAStyleThatNamesOnlyAFont() throws Exception {
        // Repeats startApp's steps by hand, so the tcpos_ui_style setting can be placed between
        // prepare and launch. Its JSON names only a label font.
        SimpleFacebook.getInstance().logout(null);
        StartApp.prepare("tabbar");
        StubServer.setSetting("tcpos_ui_style", "{\"labels_text_font\": \"Arvo-Regular\"}");
        StartApp.launch();
        // nextStarted with null accepts any started class, so any first navigation screen will do.
        assertNotNull(StartApp.nextStarted(null, StartApp.STEP_MS));

        Activity card = open(NavigationFactory.getInstance().getIntentByInstance(app(), "1305"));

        // With nobody logged in, the card screen shows its not-logged layout and a login button.
        assertEquals(View.VISIBLE, card.findViewById(R.id.not_logged_layout).getVisibility());
        click(card, app().getString(R.string.login_btn_text));

        // the login form it opens takes the same style
        Activity login = open(StartApp.nextStarted(LoginViewActivityNew.class, StartApp.STEP_MS));
        // The login form must still open with a clickable, non-empty label under that style.
        assertNotNull(find(login, TextView.class, t -> t.hasOnClickListeners() && t.getText().length() > 0));
    }

    // ---- the account screen ----

    @Test
    public void accountShowsTheUserTheFacebookAndClubStatesAndLogsOut() throws Exception {
        startApp();
        login(DEMO, DEMO_PASSWORD);
        Activity account = open(NavigationFactory.getInstance().getIntentByInstance(app(), "1301"));

        assertTrue(((TextView) account.findViewById(R.id.tvEmail)).getText().toString().contains(DEMO));
        // The Facebook button shows its facebook_login label, and the club section is visible with
        // its inforyou_login label.
        assertEquals(app().getString(R.string.facebook_login), ((TextView) account.findViewById(R.id.fb_access_btn)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.inforyou_acc_layout).getVisibility());
        assertEquals(app().getString(R.string.inforyou_login), ((TextView) account.findViewById(R.id.inforyou_user_name)).getText().toString());

        // Logging out clears the token and hides the account details.
        account.findViewById(R.id.logout_btn).performClick();

        assertFalse(SessionProvider.haveLoginToken(app()));
        assertEquals(View.GONE, account.findViewById(R.id.hideable_layout).getVisibility());
    }

    // ---- logout from the side menu ----

    @Test
    public void sideMenuLogoutEndsTheSession() throws Exception {
        // The logout container belongs to the side menu navigation, so this test starts with
        // "sidemenu".
        startApp("sidemenu");
        login(DEMO, DEMO_PASSWORD);
        Activity screen = open(NavigationFactory.getInstance().getIntentByInstance(app(), "1305"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logout_container).getVisibility());

        screen.findViewById(R.id.logout_container).performClick();

        assertFalse(SessionProvider.haveLoginToken(app()));
        // The logout also removes the stored full name and shows the login wrapper again.
        assertNull(AppPreference.getInstance(app()).getString("full_name"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_wrapper).getVisibility());
    }

    // ---- the club (In4You) login, from the account screen ----

    @Test
    public void clubLoginFromTheAccountStoresTheClubSession() throws Exception {
        startApp();
        Activity account = open(NavigationFactory.getInstance().getIntentByInstance(app(), "1301"));
        // The club login is opened from the account screen without any app login first.
        account.findViewById(R.id.inforyou_access_btn).performClick();
        Activity clubLogin = open(shadowOf(account).getNextStartedActivity());
        assertEquals(In4YouLoginActivity.class, clubLogin.getClass());

        ((ClearableEditText) clubLogin.findViewById(R.id.etAccount)).setText("club01");
        ((ClearableEditText) clubLogin.findViewById(R.id.etPwd)).setText("wrong");
        // A wrong club password shows the failure text in the screen's error_message view.
        clubLogin.findViewById(R.id.btnLogin).performClick();
        waitUntil("the refusal", () -> clubLogin.findViewById(R.id.error_message).isShown());
        assertEquals(app().getString(R.string.login_failure_text), ((TextView) clubLogin.findViewById(R.id.error_message)).getText().toString());

        ((ClearableEditText) clubLogin.findViewById(R.id.etPwd)).setText("club2024");
        clubLogin.findViewById(R.id.btnLogin).performClick();

        // The retry with the right password stores auth_success, and with it the customer id and
        // the typed user name.
        waitUntil("the club token", () -> AppPreference.getInstance(app()).getString("auth_success") != null);
        assertEquals("C1001", AppPreference.getInstance(app()).getString("customerid"));
        assertEquals("club01", AppPreference.getInstance(app()).getString("inforu_username"));
    }

    // ---- helpers ----

    private static android.app.Application app() {
        // The application of the current test, which Robolectric provides.
        return RuntimeEnvironment.getApplication();
    }

    private static void startApp() throws Exception {
        // Most tests start with the "tabbar" navigation.
        startApp("tabbar");
    }

    /** Starts the app at its launcher and waits until the settings are loaded and the navigation opens. */
    private static void startApp(String navigation) throws Exception {
        SimpleFacebook.getInstance().logout(null);
        StartApp.prepare(navigation);
        StartApp.launch();
        // Fails with this message if nothing is started within STEP_MS.
        assertNotNull("no navigation after the settings", StartApp.nextStarted(null, StartApp.STEP_MS));
    }

    /** The login screen as the menus open it: the class mapped to "LoginViewController". */
    private static Activity openLogin() throws Exception {
        Intent intent = new Intent(app(), MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
        // The "isLogin" extra, set to true, goes into the intent before it is opened.
        Utils.copyBundleValue("isLogin", true, intent);
        return open(intent);
    }

    private static void login(String email, String password) throws Exception {
        Activity login = openLogin();
        type(login, R.string.email_hint, email);
        type(login, R.string.password_hint, password);
        click(login, app().getString(R.string.login_btn_text).toUpperCase());
        // Success is taken to be the login screen finishing. Wrong credentials let the wait time
        // out after 20 seconds.
        waitUntil("the login", login::isFinishing);
    }

    private static Activity open(Intent intent) throws Exception {
        // Asserts that the intent is not null before opening it.
        assertNotNull("no screen was opened", intent);
        Activity activity = StartApp.open(intent);
        // Runs the main looper after opening, so work the screen posted while starting has run
        // before views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity screen) {
        // Takes the next activity started for a result from that screen. It is null if the screen
        // started nothing that way.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no screen was opened for a result", request);
        return request;
    }

    private static void facebookAccount(String id, String email) {
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("id", id);
        profile.put("email", email);
        profile.put("name", "Giulia Bianchi");
        profile.put("first_name", "Giulia");
        profile.put("last_name", "Bianchi");
        profile.put("gender", "female");
        profile.put("locale", "it_IT");
        profile.put("birthday", "02/01/1990");
        profile.put("location", "Milano");
        profile.put("picture", "https://graph.example/" + id + "/picture");
        // The token is "fbtoken-" followed by the id, and the profile picture URL embeds the same
        // id. The public-profile and e-mail permissions are granted.
        SimpleFacebook.setAccount("fbapp01", "fbtoken-" + id, profile, Permission.PUBLIC_PROFILE, Permission.EMAIL);
    }

    private static String newEmail() {
        // A random UUID as the local part gives an e-mail that has not been registered before.
        return UUID.randomUUID() + "@sepes.example";
    }

    private static String newId() {
        // The decimal form of the UUID's high 64 bits made non-negative by Math.abs; for example,
        // -42 gives "42".
        return String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    }

    private static void type(Activity screen, int hint, String text) {
        hinted(screen, hint).setText(text);
    }

    private static EditText hinted(Activity screen, int hint) {
        // The hint is compared through String.valueOf, so a field with no hint reads as "null" and
        // never matches.
        String wanted = app().getString(hint);
        EditText field = find(screen, EditText.class, e -> wanted.equals(String.valueOf(e.getHint())));
        assertNotNull("no field " + wanted, field);
        return field;
    }

    private static void click(Activity screen, String text) {
        // Only views with a click listener whose whole text equals the label count. The first one
        // in depth-first order is clicked.
        TextView view = find(screen, TextView.class, t -> t.hasOnClickListeners() && text.equals(t.getText().toString()));
        assertNotNull("no button " + text, view);
        view.performClick();
        // Runs the main looper so the work the click posted has run before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <V extends View> V find(Activity screen, Class<V> type, Predicate<V> match) {
        return find(screen.getWindow().getDecorView(), type, match);
    }

    private static <V extends View> V find(View view, Class<V> type, Predicate<V> match) {
        // Pre-order depth-first: the view itself is tested first, then its children in index
        // order. The first match is returned, or null if none.
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            // An empty string stands for no showing dialog, so waitForDialog's contains check
            // fails for any non-empty text.
            return "";
        }
        // The message is read from the platform's message view. A dialog without one gives an
        // empty string.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : "";
    }

    private static void waitForDialog(String text) throws Exception {
        waitUntil("a dialog saying " + text, () -> dialogMessage().contains(text));
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the platform and the support AlertDialog. Any other dialog type fails the
        // cast.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the requests themselves run on background threads. */
    private static void waitUntil(String what, BooleanSupplier done) throws Exception {
        // A 20-second deadline. The main looper runs once before the first check, so work already
        // posted counts.
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            // Fails with the description of what was awaited once the deadline passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The 20 ms sleep leaves time for background requests to finish before the main looper
            // runs again.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
