/*
 * Drives the detail screens end to end under Robolectric from an app prepared with the sidemenu
 * layout, asserting on their views and on the intents they start. Each test chains StartApp
 * helpers. An entry point opens a list or a detail, and waitUntil polls until the content loaded
 * from the server is shown. next yields the intent started for a given activity class, and open
 * turns an intent into a running activity. Order matters: content must be shown before a row or
 * button is tapped, and login must come before any step whose result needs the session token.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.menu;
import static com.zentetix.framework.StartApp.next;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.row;
import static com.zentetix.framework.StartApp.startApp;
import static com.zentetix.framework.StartApp.tap;
import static com.zentetix.framework.StartApp.text;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.utils.ClassUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/**
 * The content details, the venue's sections, comments, request forms and
 * favourites, opened the way the app opens them (a push for a section, a menu entry and its rows,
 * a venue's buttons) on the settings and content of the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class DetailScreensTest {

    /**
     * Set anew before each test by StartApp.prepare; used to log in and to read the activities
     * started on it.
     */
    private Application app;

    @Before
    public void prepare() {
        app = StartApp.prepare("sidemenu");
    }

    @Test
    public void poiPushShowsThePlaceWithItsPhotos() throws Exception {
        final Activity poi = push("pois", "poi1");
        // waitUntil polls because the detail fills in only after its content has loaded; the name
        // is compared ignoring case.
        waitUntil(() -> "Duomo".equalsIgnoreCase(text(poi, R.id.name)));
        // the main image and the one of its gallery
        ViewGroup gallery = (ViewGroup) poi.findViewById(R.id.photoGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(2, ((ViewPager) gallery.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void venueEventsButtonListsTheVenuesEvents() throws Exception {
        final Activity venue = push("locations", "l1");
        // The events button appears in the internal links bar once the venue has loaded, and is
        // found by its tag rather than by an id.
        waitUntil(() -> venue.findViewById(R.id.internal_links_button).findViewWithTag("events") != null);
        venue.findViewById(R.id.internal_links_button).findViewWithTag("events").performClick();

        final EventsListActivity events = (EventsListActivity) open(next(EventsListActivity.class));
        waitUntil(() -> events.listView.getCount() > 0);
        // The venue's list is expected to show exactly one event, e1.
        assertEquals(1, events.listView.getCount());
        assertEquals("e1", row(events.listView, 0).get("uniqueid"));
    }

    @Test
    public void newsMenuRowOpensTheNewsItem() throws Exception {
        final NewsListActivity list = (NewsListActivity) menu("1019");
        waitUntil(() -> list.listView.getCount() > 0);
        // click picks the row by its uniqueid rather than by position, so the order of the
        // server's rows does not matter.
        click(list.listView, "n1");

        final Activity news = open(next(NewsDetailActivity.class));
        waitUntil(() -> "Summer timetable".equals(text(news, R.id.name)));
    }

    // logged in, the stars of a news item opened from the news screen open its rating form
    @Test
    public void newsItemStarsOpenItsRatingForm() throws Exception {
        // The news row is found by its visible title in the list's view tree, then tapped.
        final View list = menu("1002").getWindow().getDecorView();
        StartApp.loginDemoUser(app);
        waitUntil(() -> find(list, "Summer timetable") != null);
        tap(find(list, "Summer timetable"));
        final Activity news = open(next(NewsDetailActivity.class));
        waitUntil(() -> news.findViewById(R.id.rating_view) != null && news.findViewById(R.id.rating_view).isShown());
        tap(news.findViewById(R.id.rating_view));

        final WebView form = find(open(next(ZenteTixWebViewActivity.class)).getWindow().getDecorView(), WebView.class);
        waitUntil(() -> form.getUrl() != null);
        assertTrue(form.getUrl(), form.getUrl().startsWith("https://ratings.backend.example/html/ratings/form.php?userid="));
        // The form URL carries the content id and the logged-in user's session token, which is why
        // login precedes tapping the stars.
        assertTrue(form.getUrl(), form.getUrl().contains("&contentid=n1&token=" + SessionProvider.getSessionToken(app)));
    }

    @Test
    public void staffMenuRowOpensTheTrainersProfile() throws Exception {
        final StaffsListActivity list = (StaffsListActivity) menu("1006");
        // All three staff rows must be listed before a row is picked.
        waitUntil(() -> list.listView.getCount() == 3);
        click(list.listView, "s1");

        final Activity staff = open(next(StaffDetailActivity.class));
        waitUntil(() -> "Giulia Bianchi".equals(text(staff, R.id.name)));
        assertEquals("Yoga Teacher", text(staff, R.id.subtitle));

        // logged in, the trainer's stars open the rating form (the list passes its detail context on)
        StartApp.loginDemoUser(app);
        tap(staff.findViewById(R.id.rating_view));
        // Only the intent is checked here, without opening the web view: its url must carry the
        // trainer's id as contentid.
        assertTrue(next(ZenteTixWebViewActivity.class).getStringExtra("url").contains("&contentid=s1&"));
    }

    // logged in, the stars of a place opened from the venues' places list open its rating form over https
    @Test
    public void placeStarsOpenItsRatingFormOverHttps() throws Exception {
        final LocationsPOIsListActivity list = (LocationsPOIsListActivity) menu("1017");
        StartApp.loginDemoUser(app);
        waitUntil(() -> list.listView.getCount() == 3);
        click(list.listView, "poi1");
        final Activity place = open(next(POIDetailActivity.class));
        waitUntil(() -> place.findViewById(R.id.rating_view) != null && place.findViewById(R.id.rating_view).isShown());
        tap(place.findViewById(R.id.rating_view));
        String form = next(ZenteTixWebViewActivity.class).getStringExtra("url");
        // The place's form url must start with the https scheme and the ratings form path, with
        // the user id as its first parameter.
        assertTrue(form, form.startsWith("https://portal.example/html/ratings/form.php?userid="));
    }

    @Test
    public void videoPushPlaysTheVideoOnTap() throws Exception {
        final Activity video = push("videogallery", "v1");
        waitUntil(() -> "Ten-minute abs".equals(text(video, R.id.name)));
        video.findViewById(R.id.picContainer).performClick();

        // The tap may start other activities first. The loop takes started intents until it
        // reaches the ACTION_VIEW one, and fails if none is left.
        Intent play;
        do {
            play = shadowOf(app).getNextStartedActivity();
            assertNotNull("the video was not opened", play);
        } while (!Intent.ACTION_VIEW.equals(play.getAction()));
        // The view intent carries the video's file URL as its data.
        assertEquals("http://apphost.example/sepes/videos/abs.mp4", play.getDataString());
    }

    // a voucher of the user's vouchers list
    @Test
    public void voucherShowsItsCodeAsQr() throws Exception {
        startApp();
        StartApp.loginDemoUser(app);
        // The vouchers list is opened after login, by its controller instance 1309.
        final View vouchers = StartApp.controller("1309").getWindow().getDecorView();
        waitUntil(() -> find(vouchers, "Welcome drink") != null);
        tap(find(vouchers, "Welcome drink"));
        final Activity voucher = open(next(VoucherDetailActivity.class));
        waitUntil(() -> "Welcome drink".equals(text(voucher, R.id.tvItemTitle)));
        // A drawable on the QR view shows that the voucher code was rendered.
        assertNotNull(((ImageView) voucher.findViewById(R.id.vcodeQR)).getDrawable());
    }

    @Test
    public void commentWrittenFromANewsItemIsListed() throws Exception {
        final Activity news = push("news", "n1");
        final View box = news.findViewById(R.id.comments);
        // The news item's comments box already lists the existing comment before login. Login then
        // comes before the comment button, so the thread opens with a session.
        waitUntil(() -> texts(box).contains("Finally longer evenings at the pool!"));
        StartApp.loginDemoUser(app);
        box.findViewWithTag("comment").performClick();

        final UserCommentsActivity thread = (UserCommentsActivity) open(next(UserCommentsActivity.class));
        final View list = thread.findViewById(R.id.comments_list);
        waitUntil(() -> texts(list).contains("Finally longer evenings at the pool!"));
        ((EditText) thread.findViewById(R.id.comment_text)).setText("See you at the pool");
        thread.findViewById(R.id.comment_send).performClick();
        waitUntil(() -> texts(list).contains("See you at the pool"));
        // The list's text starting with Demo shows that the demo user's name is rendered ahead of
        // the comments.
        assertTrue(texts(list).startsWith("Demo"));
    }

    @Test
    public void requestFormOfANewsItemIsSent() throws Exception {
        final Activity news = push("news", "n1");
        waitUntil(() -> news.findViewById(R.id.form_page_button).findViewWithTag("form") != null);
        news.findViewById(R.id.form_page_button).findViewWithTag("form").performClick();

        final Activity form = open(next(FormViewActivity.class));
        // The send button becomes visible only once the form has been built, so waiting on it
        // comes before filling the fields.
        waitUntil(() -> form.findViewById(R.id.form_send).getVisibility() == View.VISIBLE);
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.form_fields);
        String[] values = { "Anna", "anna@sepes.example", "Is the pool open on Sunday?" };
        int v = 0;
        // values holds three entries, so the form is expected to have no more than three EditText
        // children, filled in layout order.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText)
                ((EditText) fields.getChildAt(i)).setText(values[v++]);
        }
        form.findViewById(R.id.form_send).performClick();
        // an earlier dialog of the start may still be the latest: wait for the answer to this send
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                        .startsWith("Thank you, your request was sent"));
    }

    @Test
    public void eventSavedAsFavourite() throws Exception {
        final Activity event = push("events", "e1");
        waitUntil(() -> event.findViewById(R.id.add_favorites_button).findViewWithTag("favorites") != null);
        assertEquals("Spinning marathon", text(event, R.id.name));
        // The event is not a favourite before the tap, so the later check shows that the tap saved
        // it.
        assertFalse(SQLiteHelper.getInstance(app).isFavoriteExist("e1", "events"));

        event.findViewById(R.id.add_favorites_button).findViewWithTag("favorites").performClick();
        // The check comes straight after the click with no wait, so the favourite is expected to
        // be written synchronously.
        assertTrue(SQLiteHelper.getInstance(app).isFavoriteExist("e1", "events"));
    }

    // ---- the app's ways in ----

    /**
     * A push for a section, on the started app: the splash screen queues the section's detail
     * screen with the item's id on the UI service (UIService.addPushToStack, extras as the
     * splash's pushDetailParams) and the navigation root has the service show it.
     */
    private Activity push(String section, String id) throws Exception {
        startApp();
        // The service is created and bound here so that showPushFromStack can run without the
        // navigation root binding it.
        UIService service = Robolectric.buildService(UIService.class).create().get();
        service.onBind(new Intent());
        String controller = ClassUtils.getActivityFromSection(section);
        HashMap<String, String> params = new HashMap<String, String>();
        // The same id goes in under three keys, so the detail screen finds it whichever of them it
        // reads.
        params.put("c", controller);
        params.put("ctrl", section);
        params.put("id", id);
        params.put("uniqueid", id);
        params.put("uniqid", id);
        UIService.addPushToStack(app, controller, params);
        service.showPushFromStack();
        // Two ClassUtils classes are used: the imported one maps the section to a controller name,
        // and the one in this package gives that controller's activity class name.
        return StartApp.open(next(Class.forName(com.zentetix.framework.ClassUtils.getActivityPath(controller))));
    }

    /**
     * Clicks the first row whose data has the given uniqueid. performItemClick is passed no view,
     * so the list's listener gets null for it. An absent id fails with an AssertionError.
     */
    static void click(AbsListView list, String uniqueid) {
        for (int i = 0; i < list.getCount(); i++) {
            if (uniqueid.equals(row(list, i).get("uniqueid"))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + uniqueid);
    }

    /** The texts of the view and the views in it, one a line. */
    private static String texts(View view) {
        // A TextView ends the recursion with its own text. A ViewGroup joins its children's texts
        // depth first, and any other view adds nothing.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
