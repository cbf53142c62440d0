package com.zentetix.framework;

import static com.zentetix.framework.StartApp.controller;
import static com.zentetix.framework.StartApp.dialog;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.list;
import static com.zentetix.framework.StartApp.menu;
import static com.zentetix.framework.StartApp.post;
import static com.zentetix.framework.StartApp.rows;
import static com.zentetix.framework.StartApp.startApp;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zentetix.pulltorefresh.PullToRefresh;
import com.zentetix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Component screens the server defines, opened from the started app's menu as
 * ComponentContainer controllers, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ComponentScreensTest {

    @Before
    public void prepare() {
        StartApp.prepare("sidemenu");
    }

    @Test
    public void newsScreenListsTheServersNews() throws Exception {
        final Activity news = menu("1002");
        assertTrue(news instanceof ComponentContainer);
        waitUntil(() -> list(news) != null && list(news).getAdapter() != null && list(news).getAdapter().getItemCount() > 0);
        assertEquals(4, list(news).getAdapter().getItemCount());
    }

    // the videos come two a page; scrolled to its bottom (load-more) row, the list asks for the next page
    @Test
    public void videosListLoadsTheNextPageAtItsBottom() throws Exception {
        final Activity videos = menu("1010");
        waitUntil(() -> rows(videos) == 3);
        drag(find(videos.getWindow().getDecorView(), PullToRefresh.class), 400, 20);
        waitUntil(() -> find(videos.getWindow().getDecorView(), "Open day 2023") != null);
        assertEquals(3, rows(videos));
    }

    // a user without bookings sees the no-data view; after a booking, pulling the list down shows it
    @Test
    public void bookingsShowNoDataUntilAPullAfterABooking() throws Exception {
        startApp();
        String token = StartApp.login(RuntimeEnvironment.getApplication(), "luca@sepes.example", "luca1234").getString("token");
        final View bookings = controller("1101").getWindow().getDecorView();
        waitUntil(() -> find(bookings, "You have no bookings") != null);
        post(API + "bookingprovider.php", "task=bookitem&booking_id=p4&token=" + token);
        try {
            drag(find(bookings, PullToRefresh.class), 20, 400);
            waitUntil(() -> find(bookings, "Yoga") != null);
            assertNull(find(bookings, "You have no bookings"));
        } finally {
            post(API + "bookingprovider.php", "task=cancelbooking&booking_id=p4&token=" + token);
        }
    }

    // a list with no offline copy, the server down: the error alert
    @Test
    public void videosShowTheErrorAlertWhenTheServerIsDown() throws Exception {
        startApp();
        final AlertDialog asked = dialog();
        StubServer.stop();
        try {
            controller("1010");
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.std_error_connection_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void photosPagerHasAPageAndATabPerController() throws Exception {
        final Activity photos = menu("1011");
        waitUntil(() -> pager(photos) != null && pager(photos).getAdapter() != null && pager(photos).getAdapter().getCount() == 2);
        assertTrue(StartApp.texts(photos.getWindow().getDecorView()).contains("Pool"));
    }

    // the pages start below the indicator's tabs, not over them
    @Test
    public void photosPagerLiesBelowItsTabs() throws Exception {
        final Activity photos = menu("1011");
        waitUntil(() -> pager(photos) != null && pager(photos).getHeight() > 0 && photos.findViewById(R.id.mia_pager_indicator).getHeight() > 0);
        final View tabs = photos.findViewById(R.id.mia_pager_indicator);
        int[] tabsAt = new int[2];
        int[] pagerAt = new int[2];
        tabs.getLocationOnScreen(tabsAt);
        pager(photos).getLocationOnScreen(pagerAt);
        assertTrue(pagerAt[1] >= tabsAt[1] + tabs.getHeight());
    }

    // the about screen from its menu entry: laid out, its page in the web view
    @Test
    public void aboutScreenShowsTheClubsPage() throws Exception {
        final Activity about = menu("1012");
        final MIAWebView page = (MIAWebView) about.getWindow().getDecorView().findViewWithTag("webview");
        waitUntil(() -> page.getUrl() != null);
        StartApp.idle(500);
        assertEquals("http://apphost.example/sepes/about?userid=" + MainApplication.getResourceDescriptor().getUser_id(), page.getUrl());
    }

    // ---- the app's ways in ----

    private static final String API = "http://api.builder-host.example/v2/";

    /** A finger drags over the pull-to-refresh layer on a list (which passes on what is no pull) from y to y and lets go. */
    private static void drag(PullToRefresh layer, int from, int to) throws Exception {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, layer.getWidth() / 2f, from + (to - from) * Math.min(step, 9) / 9, 0);
            layer.dispatchTouchEvent(event);
            event.recycle();
            StartApp.idle(20);
        }
    }

    private static ViewPager pager(Activity screen) {
        return find(screen.getWindow().getDecorView(), ViewPager.class);
    }
}
