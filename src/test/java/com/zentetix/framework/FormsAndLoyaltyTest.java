/*
 * Drives the started app with the "sidemenu" navigation into the web page, the component forms,
 * the rewards screen and the news list, and checks what each shows once the StubServer's data has
 * arrived. Screens are opened either through the imported menu helper or by instance id through
 * NavigationFactory. Nearly every check is polled with waitUntil, because the data and alerts
 * arrive after the screen has opened. Forms are filled by position through fill. Alerts are read
 * through latestDialog and message, which return null once a dialog is no longer showing.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.all;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.menu;
import static com.zentetix.framework.StartApp.startApp;
import static com.zentetix.framework.StartApp.tap;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The web page, the component forms (sent, or held back when invalid),
 * the profile with its points and the offline cache, each reached from the started app's menu
 * entries on the stand-in server's data.
 */
@RunWith(AppTestRunner.class)
public class FormsAndLoyaltyTest {

    private Application app;

    @Before
    public void prepare() {
        // Runs before each test, so every test works on a freshly prepared application. The field
        // is then used to resolve string resources and to build intents by instance id.
        app = StartApp.prepare("sidemenu");
    }

    @Test
    public void rewardsShowTheProfileWithItsPoints() throws Exception {
        startApp();
        // The demo user is logged in before the rewards screen opens, so the screen loads that
        // user's name and points.
        StartApp.loginDemoUser(app);
        Activity rewards = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1306"));
        final TextView points = (TextView) rewards.findViewById(R.id.pointsLbl);
        // The points label is polled because its text arrives after the screen opens. The name is
        // checked only once the points show.
        waitUntil(() -> "120".equals(points.getText().toString()));
        assertEquals("Demo User", ((TextView) rewards.findViewById(R.id.nameLbl)).getText().toString());
    }

    @Test
    public void newsListComesFromTheOfflineCacheWhenTheServerIsDown() throws Exception {
        startApp();
        // The server is stopped after the start, so the news titles can only come from what the
        // app already holds. It is restarted in finally even when the wait times out, so later
        // tests find it running.
        StubServer.stop();
        try {
            Activity news = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1002"));
            final View root = news.getWindow().getDecorView();
            waitUntil(() -> find(root, "Summer timetable") != null);
        } finally {
            StubServer.start();
        }
    }

    // the terms shown and accepted in their dialog, the form filled and sent
    @Test
    public void contactFormWithAcceptedTermsIsSent() throws Exception {
        final Activity contact = menu("1105");
        final View root = contact.getWindow().getDecorView();
        // Waits for exactly three text fields and the Send button. fill writes by position, so the
        // fields must all be laid out first.
        waitUntil(() -> all(root, EditText.class).size() == 3 && find(root, "Send") != null);
        // The guide line button opens a dialog whose WebView holds the terms URL. Tapping the
        // accept text inside that dialog ticks the accept_rule box on the form.
        contact.findViewById(R.id.guide_line_bt).performClick();
        assertEquals("http://apphost.example/sepes/terms", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).getUrl());
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.zentetix_accept)));
        assertTrue(((CompoundButton) contact.findViewById(R.id.accept_rule)).isChecked());

        // Values go in screen order: name, e-mail, message. The toggle is ticked before Send is
        // tapped.
        fill(root, "Anna", "anna@sepes.example", "Is the pool open on Sunday?");
        ((CompoundButton) contact.findViewById(R.id.toggle)).setChecked(true);
        tap(find(root, "Send"));
        waitForDialog(app.getString(R.string.data_sent_with_success));
    }

    // contest screen: the header opens the rules (instance 27); the filled entry is sent
    // and its success shown
    @Test
    public void contestEntryOpensItsRulesAndIsSent() throws Exception {
        Activity contest = menu("1106");
        final View root = contest.getWindow().getDecorView();
        waitUntil(() -> all(root, EditText.class).size() == 3 && find(root, "Take part") != null);
        tap(find(root, "Read the rules"));
        // Passing null to nextStarted takes the next started intent of any class. The rules screen
        // is identified by its instance_id extra and by being a child container.
        Intent rules = StartApp.nextStarted(null, StartApp.STEP_MS);
        assertEquals("27", rules.getStringExtra("instance_id"));
        assertTrue(NavigationHelper.isChildContainer(rules));

        fill(root, "Anna", "Rossi", "anna@sepes.example");
        ((CompoundButton) contest.findViewById(R.id.toggle)).setChecked(true);
        tap(find(root, "Take part"));
        waitForDialog(app.getString(R.string.data_sent_with_success));
    }

    // an invalid field keeps the form from being sent and shows the sender's message
    @Test
    public void anInvalidFormIsNotSent() throws Exception {
        // data_sender_tmpl1: a required field invalid (the e-mail) -> the privacy alert
        Activity contact = menu("1105");
        final View root = contact.getWindow().getDecorView();
        waitUntil(() -> all(root, EditText.class).size() == 3 && find(root, "Send") != null);
        // "anna@" is an e-mail with no domain, so only this field is invalid.
        fill(root, "Anna", "anna@", "Hello");
        ((CompoundButton) contact.findViewById(R.id.toggle)).setChecked(true);
        tap(find(root, "Send"));
        waitForDialog(app.getString(R.string.accept_privacy));
        // After a second of idling, the latest alert must still be the privacy message. If a
        // request had gone out, its success alert would have replaced it.
        StartApp.idle(1000);
        assertEquals("nothing sent", app.getString(R.string.accept_privacy), message(latestDialog()));
        // Closes the privacy alert before the second form is opened.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // orio.form_send_data: an empty field -> the form's invalid data alert
        Activity contest = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1106"));
        final View form = contest.getWindow().getDecorView();
        waitUntil(() -> all(form, EditText.class).size() == 3 && find(form, "Take part") != null);
        // The empty second field is the only one left unfilled.
        fill(form, "Anna", "", "anna@sepes.example");
        ((CompoundButton) contest.findViewById(R.id.toggle)).setChecked(true);
        tap(find(form, "Take part"));
        waitForDialog(app.getString(R.string.invalid_form_data));
        StartApp.idle(1000);
        assertEquals("nothing sent", app.getString(R.string.invalid_form_data), message(latestDialog()));
    }

    @Test
    public void webMenuEntryLoadsTheConfiguredPage() throws Exception {
        Activity web = menu("1014");
        final WebView page = (WebView) web.findViewById(R.id.web_view);
        // Polls until the WebView has been asked to load any URL, then checks that it is the
        // configured page.
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://apphost.example/sepes", shadowOf(page).getLastLoadedUrl());
    }

    // ---- the app's ways in ----

    /** Types the values into the form's text fields, in screen order. */
    private static void fill(View root, String... values) {
        // Values beyond the number of fields throw IndexOutOfBoundsException. Fewer values leave
        // the remaining fields untouched.
        List<EditText> fields = all(root, EditText.class);
        for (int i = 0; i < values.length; i++)
            fields.get(i).setText(values[i]);
    }

    /** The last alert shown, while it shows (the start's notifications question may be under it). */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so a waiter keeps polling instead of matching an
        // alert that has already closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String message(AlertDialog dialog) {
        // The message goes through String.valueOf(Object), so a dialog without a message yields
        // the text "null". A null dialog yields null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void waitForDialog(final String text) throws Exception {
        // Matches the whole message exactly, so an alert that only contains the text does not
        // count.
        waitUntil(() -> text.equals(message(latestDialog())));
    }
}
