package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zentetix.framework.StartApp.controller;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.list;
import static com.zentetix.framework.StartApp.post;
import static com.zentetix.framework.StartApp.row;
import static com.zentetix.framework.StartApp.startApp;
import static com.zentetix.framework.StartApp.tap;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/**
 * A tapped list row opens its detail with the row's values, a configured button
 * runs its action (and the follow-up action the server answers with); from the started app's
 * menu, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class RowsAndActionsTest {

    private static final String API = "http://api.builder-host.example/v2/";

    private Application app;

    @Before
    public void prepare() throws Exception {
        app = StartApp.prepare("sidemenu");
        startApp();
        StartApp.loginDemoUser(app);
    }

    // my bookings lists the user's classes; a tapped one opens its booking screen
    @Test
    public void tappedBookingOpensItsClassWithTheRowValues() throws Exception {
        book("p3");
        final Activity bookings = controller("1101");
        waitUntil(() -> find(bookings.getWindow().getDecorView(), "Swimming") != null);
        row(find(bookings.getWindow().getDecorView(), "Swimming")).performClick();

        Intent detail = StartApp.nextStarted(BookNowActivityNew.class, StartApp.STEP_MS);
        assertEquals("p3", detail.getStringExtra("uniqueid"));
        assertEquals("l2", detail.getStringExtra("location_id"));
    }

    // a home row opens the controller its route names (the rows are the screen's own data)
    @Test
    public void homeRowOpensTheControllerOfItsRoute() throws Exception {
        final Activity home = controller("1001");
        final RecyclerView list = list(home);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        waitUntil(() -> find(home.getWindow().getDecorView(), "Rewards") != null);
        row(find(home.getWindow().getDecorView(), "Rewards")).performClick();

        Intent rewards = StartApp.nextStarted(ComponentContainer.class, StartApp.STEP_MS);
        assertEquals("1306", rewards.getStringExtra("instance_id"));
        assertEquals("Your points and awards", rewards.getStringExtra("subtitle"));
    }

    // the home's check-in button calls the server action (ServerCall) with the session;
    // the answer's follow-up (FormShowController) opens my bookings as a child screen
    @Test
    public void checkInButtonChecksTheUserIn() throws Exception {
        book("p1");
        final Activity home = controller("1001");
        waitUntil(() -> find(home.getWindow().getDecorView(), "Check in") != null);
        find(home.getWindow().getDecorView(), "Check in").performClick();

        waitUntil(() -> "1".equals(bookingOptions("p1").getString("checked_in")));
        Intent bookings = StartApp.nextStarted(ComponentContainer.class, StartApp.STEP_MS);
        assertEquals("1101", bookings.getStringExtra("instance_id"));
        assertTrue(bookings.getBooleanExtra("isChild", false));
    }

    // FormSend: the home's call-back button sends its request; the answer's alert shows
    @Test
    public void callBackButtonSendsItsRequest() throws Exception {
        final Activity home = controller("1001");
        waitUntil(() -> find(home.getWindow().getDecorView(), "Call me back") != null);
        find(home.getWindow().getDecorView(), "Call me back").performClick();

        waitUntil(() -> alert().startsWith("Thank you, your request was sent"));
    }

    // an award's record, redeemed from its screen once its rules are accepted (ServerCall, then
    // the server's ShowAlert with the code); "My vouchers" (ShowController) lists the new voucher
    @Test
    public void awardRedeemedFromItsScreenBecomesAVoucher() throws Exception {
        final Activity rewards = controller("1306");
        waitUntil(() -> find(rewards.getWindow().getDecorView(), "Free smoothie") != null);
        row(find(rewards.getWindow().getDecorView(), "Free smoothie")).performClick();
        final Activity award = StartApp.open(StartApp.nextStarted(LoyaltyAwardRedeemableActivity.class, StartApp.STEP_MS));
        waitUntil(() -> find(award.getWindow().getDecorView(), "Redeem") != null);
        // the award's record, asked for by its uniqid
        waitUntil(() -> "Free smoothie".equals(StartApp.text(award, R.id.val7)));
        assertEquals("Bar, any venue", StartApp.text(award, R.id.val4));
        assertEquals(Utils.getLoyaltyLabelByStatus(app, 0), StartApp.text(award, R.id.val1));
        award.findViewById(R.id.accept_rule).performClick();
        tap(find(award.getWindow().getDecorView(), "Redeem"));

        waitUntil(() -> alert().startsWith("Your code: "));
        final String code = alert().substring("Your code: ".length());
        find(award.getWindow().getDecorView(), "My vouchers").performClick();
        Intent intent = StartApp.nextStarted(ComponentContainer.class, StartApp.STEP_MS);
        assertEquals("1309", intent.getStringExtra("instance_id"));
        final Activity vouchers = StartApp.open(intent);
        waitUntil(() -> find(vouchers.getWindow().getDecorView(), code) != null);
    }

    // the code screen's Done button closes it and leaves the previous screen its value
    @Test
    public void doneClosesTheCodeScreen() throws Exception {
        final Activity vouchers = controller("1309");
        waitUntil(() -> find(vouchers.getWindow().getDecorView(), "Free smoothie") != null);
        row(find(vouchers.getWindow().getDecorView(), "Free smoothie")).performClick();
        final Activity code = StartApp.open(StartApp.next(LoyaltyAwardRedeemedActivity.class));
        waitUntil(() -> find(code.getWindow().getDecorView(), "Done") != null);
        tap(find(code.getWindow().getDecorView(), "Done"));

        assertTrue(code.isFinishing());
        assertEquals(true, new ObjectStore(app).get("dismissSegueData", HashMap.class).get("isChild"));
    }

    // an info point row opens its page
    @Test
    public void infoPointRowOpensItsPage() throws Exception {
        final Activity info = controller("1013");
        waitUntil(() -> find(info.getWindow().getDecorView(), "Parking") != null);
        row(find(info.getWindow().getDecorView(), "Parking")).performClick();

        final Activity page = StartApp.open(StartApp.nextStarted(ZenteTixWebViewActivity.class, StartApp.STEP_MS));
        final WebView web = (WebView) page.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://apphost.example/sepes/info/ip2", shadowOf(web).getLastLoadedUrl());

        // a link on the page calls into the app: the controller it names opens
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "js-call:{\"class\":\"ShowController\",\"args\":{\"controller_instance_id\":\"1003\"}}");
        assertEquals("1003", StartApp.nextStarted(null, StartApp.STEP_MS).getStringExtra("instance_id"));
    }

    // ---- the app's ways in ----

    /** The logged-in user books the class (as the booking screen does). */
    private static void book(String id) throws Exception {
        post(API + "bookingprovider.php", "task=bookitem&booking_id=" + id + "&token=" + token());
    }

    /** The logged-in user's booking state of the class, as the server lists it. */
    private static JSONObject bookingOptions(String id) throws Exception {
        JSONArray mine = new JSONObject(post(API + "getuserbookings.php", "token=" + token())).getJSONArray("data");
        for (int i = 0; i < mine.length(); i++)
            if (id.equals(mine.getJSONObject(i).getString("uniqueid")))
                return mine.getJSONObject(i).getJSONObject("booking_options");
        return new JSONObject();
    }

    private static String token() {
        return (String) SessionProvider.sessionManager(RuntimeEnvironment.getApplication()).get(UserData.KEY_TOKEN);
    }

    /** The message of the alert shown last, or "". */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
