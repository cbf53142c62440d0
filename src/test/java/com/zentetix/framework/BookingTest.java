package com.zentetix.framework;

import static com.zentetix.framework.StartApp.controller;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.next;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.requests;
import static com.zentetix.framework.StartApp.row;
import static com.zentetix.framework.StartApp.tap;
import static com.zentetix.framework.StartApp.text;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zentetix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Booking (book, queue for and cancel a class; pick a day at a venue) and the booking states
 * BookNowActivityNew acts on, through the screens as the app opens them, against the stand-in
 * server: venue l1 has Yoga (p1, 2 places) and Spinning (p2, 1 place) on Mondays and Pilates (p6,
 * closed) on Tuesdays; the club members club01 and club02 book.
 */
@RunWith(AppTestRunner.class)
public class BookingTest {

    private static final String CLUB_LOGIN = "http://api.login-service.example/auth/doin4ulogin.php?";

    private Application app;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * The start-up: the caches the splash screen's views set up, the settings load, the UI service
     * the screens start each other through (Robolectric runs no service by itself). Neither member
     * holds anything in p1 or p2 (the server lives on between tests).
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CacheManager.getBitmapCacheInstance(app);
        UIService service = Robolectric.buildService(UIService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UIService.class), service.onBind(new Intent()));
        new SettingsTaskLoader(app, null, null, null).doInBackground();
        for (String member : new String[] { "club01", "club02" }) {
            String token = clubLogin(member).getString("token");
            for (String id : new String[] { "p1", "p2" })
                book(token, "cancelbooking", id);
        }
    }

    @Test
    public void venueBookingButtonListsThePickedDaysClasses() throws Exception {
        final ListView monday = dayClasses(Calendar.MONDAY);
        waitUntil(() -> monday.getCount() == 2);
        assertEquals("Yoga", row(monday, 0).get("name"));
        assertEquals("Spinning", row(monday, 1).get("name"));
    }

    // a place is booked, then given up from the booking
    @Test
    public void bookedClassHasAPlaceLessUntilCancelled() throws Exception {
        signIn("club01");
        final BookNowActivityNew yoga = openClass(Calendar.MONDAY, "p1");
        waitUntil(() -> "bookitem".equals(yoga.findViewById(R.id.booking_action_btn).getTag()));
        assertEquals("03 June", text(yoga, R.id.tvDayOfMonth) + " " + text(yoga, R.id.tvMonth));
        final int places = Integer.parseInt(text(yoga, R.id.available_number));
        yoga.findViewById(R.id.booking_action_btn).performClick();
        waitUntil(() -> text(yoga, R.id.available_number).equals(String.valueOf(places - 1)));
        AlertDialog booked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_message_of_confirmation1), shadowOf(booked).getMessage().toString());
        booked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        final Activity booking = open(next(BookingDetailActivity.class));
        waitUntil(() -> text(booking, R.id.booking_detail_status).equals(app.getString(R.string.booking_row_booked)));
        booking.findViewById(R.id.booking_detail_action).performClick();
        waitUntil(() -> text(booking, R.id.booking_detail_available).startsWith(places + " "));
        assertEquals("", text(booking, R.id.booking_detail_status));
    }

    // a class tapped on the classes screen is booked (its venue's and day's slot); the booking opens on its day
    @Test
    public void classesScreenRowBooksTheClassAtItsVenue() throws Exception {
        signIn("club01");
        final View classes = controller("1100").getWindow().getDecorView();
        waitUntil(() -> find(classes, "Spinning") != null);
        tap(find(classes, "Spinning"));
        final BookNowActivityNew spinning = (BookNowActivityNew) open(next(BookNowActivityNew.class));
        waitUntil(() -> "bookitem".equals(spinning.findViewById(R.id.booking_action_btn).getTag()));
        assertEquals("1", text(spinning, R.id.available_number));
        spinning.findViewById(R.id.booking_action_btn).performClick();
        waitUntil(() -> "0".equals(text(spinning, R.id.available_number)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Monday", next(BookingDetailActivity.class).getStringExtra("dayOfWeek"));
    }

    // a full class is queued for, and the place in the queue is confirmed as such, not as a booking
    @Test
    public void fullClassIsQueuedFor() throws Exception {
        book(clubLogin("club01").getString("token"), "bookitem", "p2");
        signIn("club02");
        final BookNowActivityNew spinning = openClass(Calendar.MONDAY, "p2");
        waitUntil(() -> "enqueueitem".equals(spinning.findViewById(R.id.booking_action_btn).getTag()));
        assertEquals("0", text(spinning, R.id.available_number));
        final int queue = Integer.parseInt(text(spinning, R.id.queue_number));
        spinning.findViewById(R.id.booking_action_btn).performClick();
        waitUntil(() -> text(spinning, R.id.queue_number).equals(String.valueOf(queue + 1)));
        AlertDialog queued = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_message_of_confirmation2), shadowOf(queued).getMessage().toString());
        assertEquals(app.getString(R.string.text_message_of_confirmation2), text(spinning, R.id.title_book_now));
    }

    // the booking states BookNowActivityNew acts on: bookable, closed, already booked
    @Test
    public void bookingStateDecidesTheAction() throws Exception {
        signIn("club01");
        final Activity open = openClass(Calendar.MONDAY, "p1");
        waitUntil(() -> "bookitem".equals(open.findViewById(R.id.booking_action_btn).getTag()));
        assertEquals(app.getString(R.string.btn_confirm_booking), text(open, R.id.booking_action_btn));

        final Activity closed = openClass(Calendar.TUESDAY, "p6");
        waitUntil(() -> closed.findViewById(R.id.body_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, closed.findViewById(R.id.layout_book_now).getVisibility());

        book(AppPreference.getInstance(app).getString("auth_success"), "bookitem", "p1");
        final Activity held = openClass(Calendar.MONDAY, "p1");
        waitUntil(() -> held.findViewById(R.id.body_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, held.findViewById(R.id.layout_book_now).getVisibility());
        assertEquals(View.GONE, held.findViewById(R.id.booking_action_btn).getVisibility());
        assertEquals(app.getString(R.string.text_message_of_confirmation1), text(held, R.id.title_book_now));
    }

    // ---- the app's ways in ----

    /**
     * Venue l1 tapped in the venues list, its booking button, then in the day selection the row of
     * the coming day (Calendar.MONDAY ...): that day's page of classes.
     */
    private ListView dayClasses(int weekDay) throws Exception {
        final LocationsListActivity venues = (LocationsListActivity) controller("1004");
        waitUntil(() -> venues.listView.getCount() > 0);
        DetailScreensTest.click(venues.listView, "l1");
        final Activity venue = open(next(LocationDetailActivity.class));
        waitUntil(() -> venue.findViewById(R.id.internal_links_button).findViewWithTag("schedule") != null);
        venue.findViewById(R.id.internal_links_button).findViewWithTag("schedule").performClick();

        Activity days = open(next(BookingDaySelectionActivity.class));
        ListView list = (ListView) days.findViewById(R.id.booking_day_list);
        int day = (weekDay - new GregorianCalendar().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        final String title = Utils.capitalizeFirstLetter((String) list.getItemAtPosition(day));
        list.performItemClick(null, day, day);

        final BookingViewPagerActivity pager = (BookingViewPagerActivity) open(next(BookingViewPagerActivity.class));
        final BookingListFragment[] page = new BookingListFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BookingListFragment && title.equals(((BookingListFragment) fragment).getTitle()))
                    page[0] = (BookingListFragment) fragment;
            }
            return page[0] != null && page[0].getView() != null;
        });
        return (ListView) page[0].getView().findViewById(R.id.booking_list);
    }

    /** A class of venue l1 on the coming day (Calendar.MONDAY ...), tapped in its day's list. */
    private BookNowActivityNew openClass(int weekDay, String uniqueid) throws Exception {
        final ListView classes = dayClasses(weekDay);
        waitUntil(() -> classes.getCount() > 0);
        DetailScreensTest.click(classes, uniqueid);
        return (BookNowActivityNew) open(next(BookNowActivityNew.class));
    }

    /** The club member logs in to the booking system (what In4YouLoginActivity stores). */
    private void signIn(String member) throws Exception {
        JSONObject session = clubLogin(member);
        AppPreference preferences = AppPreference.getInstance(app);
        preferences.putString("auth_success", session.getString("token"));
        preferences.putString("customerid", session.getString("uniqid"));
        preferences.putString("inforu_username", member);
        preferences.putString("inforu_passwrod", "club2024");
    }

    private JSONObject clubLogin(String member) throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("usr", member);
        form.put("pwd", "club2024");
        return new JSONObject(requests(app).queryRESTurlPost(null, CLUB_LOGIN, form, null, null));
    }

    /** A booking provider request of the member with that club token. */
    private void book(String token, String task, String id) {
        AsyncTask<Void, Void, Void> requests = requests(app);
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("userid", MainApplication.getResourceDescriptor().getUser_id());
        form.put("task", task);
        form.put("booking_id", id);
        form.put("in4u_token", token);
        requests.queryRESTurlPost(null, requests.getBaseUrl("bookingprovider.php?"), form, null, null);
    }
}
