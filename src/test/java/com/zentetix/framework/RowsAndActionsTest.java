package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Jobs 14 and 19: a tapped list row opens its detail with the row's values, a configured button
 * runs its action against the server; from the started app's menu, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class RowsAndActionsTest {

    private static final String API = "http://api.builder-host.example/v2/";

    private Application app;

    @Before
    public void prepare() throws Exception {
        app = StartApp.prepare("sidemenu");
        StartApp.launch();
        StartApp.open(StartApp.nextStarted(null, StartApp.STEP_MS));
        StartApp.loginDemoUser(app);
    }

    // job 14: my bookings lists the user's classes; a tapped one opens its booking screen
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

    // job 14: a home row opens the controller its route names (the rows are the screen's own data)
    @Test
    public void homeRowOpensTheControllerOfItsRoute() throws Exception {
        final Activity home = controller("1001");
        final RecyclerView list = list(home.getWindow().getDecorView());
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        waitUntil(() -> find(home.getWindow().getDecorView(), "Rewards") != null);
        row(find(home.getWindow().getDecorView(), "Rewards")).performClick();

        Intent rewards = StartApp.nextStarted(ComponentContainer.class, StartApp.STEP_MS);
        assertEquals("1306", rewards.getStringExtra("instance_id"));
        assertEquals("Your points and awards", rewards.getStringExtra("subtitle"));
    }

    // job 19: the home's check-in button calls the server action with the session
    @Test
    public void checkInButtonChecksTheUserIn() throws Exception {
        book("p1");
        final Activity home = controller("1001");
        waitUntil(() -> find(home.getWindow().getDecorView(), "Check in") != null);
        find(home.getWindow().getDecorView(), "Check in").performClick();

        waitUntil(() -> "1".equals(bookingOptions("p1").getString("checked_in")));
    }

    // ---- the app's ways in ----

    private Activity controller(String instanceId) throws Exception {
        return StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, instanceId));
    }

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

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The list row holding view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The shown text view with that text under view, or null. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + StartApp.STEP_MS;
        while (!done.call() && System.currentTimeMillis() < end)
            StartApp.idle(100);
        assertTrue("in time", done.call());
    }
}
