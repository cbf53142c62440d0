/*
 * Tests the property listings module with the "tabbar" navigation, on a fixed 360x640 dp xhdpi
 * screen with native graphics and StartApp's shadows for tab hosts and the SDK sandbox. controller
 * prepares and launches the app, waits for AppTabBarActivity, and then opens the screen for an
 * instance id. pager, titles and detail poll the loaded views until the expected counts appear.
 * Titles are read from the adapters' data provider rather than from the drawn rows. Later screens
 * (detail, gallery, full-screen map, note writer, contact form) are each opened from the intent
 * their predecessor started, taken with next or nextStarted.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.STEP_MS;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.idle;
import static com.zentetix.framework.StartApp.launch;
import static com.zentetix.framework.StartApp.list;
import static com.zentetix.framework.StartApp.markers;
import static com.zentetix.framework.StartApp.next;
import static com.zentetix.framework.StartApp.nextStarted;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.prepare;
import static com.zentetix.framework.StartApp.rows;
import static com.zentetix.framework.StartApp.tap;
import static com.zentetix.framework.StartApp.texts;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zentetix.framework.components.MIAPagerComponentAdapter;
import com.zentetix.framework.components.MIARecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The property listings module, from the app's start against the stand-in server (the
 * detail screens reached as a tap on a listing row opens them).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class,
        StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
public class ListingsTest {

    /** The app started up to its root; returns the screen of the controller with that instance id. */
    private static Activity controller(String instanceId) throws Exception {
        // Each call prepares and launches the app again, so a test gets one fresh app per
        // controller call.
        Application app = prepare("tabbar");
        launch();
        // The launch must reach the tab bar within STEP_MS. Only then is the controller for the
        // instance id opened on top of it.
        assertNotNull(nextStarted(AppTabBarActivity.class, STEP_MS));
        return open(NavigationFactory.getInstance().getIntentByInstance(app, instanceId));
    }

    private static List<String> shown(Activity screen) {
        // Collects every text in the screen's window, so any label on the screen counts as shown.
        return texts(screen.getWindow().getDecorView());
    }

    /** The channel pager of the listings screen, once it has its pages. */
    private static ViewPager pager(Activity screen) throws Exception {
        // The pager is ready only once its adapter holds two pages. The tests use page 0 for sales
        // and page 1 for rentals.
        waitUntil(() -> find(screen.getWindow().getDecorView(), ViewPager.class) != null
                && find(screen.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount() == 2);
        return find(screen.getWindow().getDecorView(), ViewPager.class);
    }

    /** The titles the list of that pager page shows, once it has that many rows. */
    private static List<Object> titles(ViewPager pager, int page, int rows) throws Exception {
        // The page's fragment is taken from the pager adapter and its RecyclerView found inside
        // that fragment's view.
        final RecyclerView list = find(((MIAPagerComponentAdapter) pager.getAdapter()).getItem(page).getView(), RecyclerView.class);
        // Waits for exactly that many rows. A list that loads more rows never matches and the wait
        // times out.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return titles(list);
    }

    /** The titles the list shows. */
    private static List<Object> titles(RecyclerView list) {
        List<Object> titles = new java.util.ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider().getDataByPosition(i).get("title"));
        return titles;
    }

    /** The listing detail, as a tap on that row of the listings screen's sale page opens it. */
    static Activity detail(Activity listings, final int row) throws Exception {
        // Always the sale page. row is a child index, so that row must be among the views the list
        // has laid out, which the next wait checks.
        final RecyclerView list = find(((MIAPagerComponentAdapter) pager(listings).getAdapter()).getItem(0).getView(), RecyclerView.class);
        waitUntil(() -> list.getChildCount() > row);
        tap(list.getChildAt(row));
        // The tap starts CasaItDetailController, and its intent is opened as the returned screen.
        return open(next(CasaItDetailController.class));
    }

    @Test
    public void listingsScreenShowsTheServersSaleSearchFirst() throws Exception {
        ViewPager pager = pager(controller("1107"));
        // The listings screen opens on the first page, the sale channel.
        assertEquals(0, pager.getCurrentItem());
        // the sale page's search: channel "vendita" (the rentals left out), newest first
        assertEquals(java.util.Arrays.asList("Loft", "Two-room flat", "Family house"), titles(pager, 0, 3));
    }

    // the same search on the listings map (casa.it location and marker binders)
    @Test
    public void listingsMapPinsTheSaleSearch() throws Exception {
        final Activity screen = controller("1114");
        // The list rows and the map markers must both reach three, one pin per listing of the sale
        // search.
        waitUntil(() -> rows(screen) == 3 && markers(screen).size() == 3);
    }

    // the channel tabs
    @Test
    public void rentTabShowsTheRentals() throws Exception {
        Activity screen = controller("1107");
        ViewPager pager = pager(screen);
        View rent = null;
        // Takes the touchable view whose texts include "Affitto", keeping the last match if there
        // are several. With no match, rent stays null and the click throws.
        for (View v : screen.getWindow().getDecorView().getTouchables())
            if (texts(v).contains("Affitto"))
                rent = v;
        rent.performClick();
        // Gives the pager half a second to move to the tapped tab before its position is read.
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(java.util.Arrays.asList("Studio near the Duomo", "Three-room flat"), titles(pager, 1, 2));
    }

    // the sort the listings map's navbar offers, chosen twice in a row
    @Test
    public void sortByPriceListsTheCheapestThenTheDearestFirst() throws Exception {
        final Activity screen = controller("1114");
        waitUntil(() -> rows(screen) == 3);
        // Option positions 1 and 2 are checked against their labels inside sortBy before they are
        // clicked.
        sortBy(screen, 1, "Price: lowest first");
        // Ascending price order. The next sort reverses it, so both sorts are seen taking effect.
        waitUntil(() -> java.util.Arrays.asList("Two-room flat", "Family house", "Loft").equals(titles(list(screen))));
        sortBy(screen, 2, "Price: highest first");
        waitUntil(() -> java.util.Arrays.asList("Loft", "Family house", "Two-room flat").equals(titles(list(screen))));
    }

    private static void sortBy(Activity screen, int position, String option) {
        // The navbar view is found by this exact one-character text and tapped, which opens the
        // sort dialog holding a ListView.
        tap(find(screen.getWindow().getDecorView(), "\uf0dc"));
        ListView options = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Checks the label at that position first, so a reordered menu fails here rather than in
        // the later ordering wait.
        assertEquals(option, options.getItemAtPosition(position));
        // The child view is looked up by the same index, so the option must be laid out in the
        // dialog's list.
        options.performItemClick(options.getChildAt(position), position, position);
    }

    @Test
    public void localityTypedGetsSuggestionsFromTheServer() throws Exception {
        Activity selection = controller("1108");
        // The locality button starts CasaItLocationAutocomplete, which is opened from the next
        // started intent.
        selection.findViewById(R.id.localityButton).performClick();
        final Activity auto = open(nextStarted(CasaItLocationAutocomplete.class, STEP_MS));
        ((EditText) auto.findViewById(R.id.search)).setText("Mil");
        // The suggestions list is polled until its adapter has at least one entry for "Mil".
        final ListView suggestions = (ListView) auto.findViewById(R.id.list);
        waitUntil(() -> suggestions.getAdapter().getCount() > 0);
        assertTrue(shown(auto).containsAll(java.util.Arrays.asList("Milano", "Milano, Brera", "Milano, Navigli")));
        // typed one letter at a time, the suggestions come once the field holds three letters
        EditText search = (EditText) auto.findViewById(R.id.search);
        // Clearing the field and then appending letter by letter makes each letter a separate text
        // change. The Bergamo suggestions are awaited only after the third letter.
        search.setText("");
        search.append("B");
        search.append("e");
        search.append("r");
        waitUntil(() -> shown(auto).containsAll(java.util.Arrays.asList("Bergamo", "Bergamo, Citta Alta")));
    }

    @Test
    public void listingDetailShowsTheListing() throws Exception {
        // the second row in date order: h1
        final Activity detail = detail(controller("1107"), 1);
        // A second of idling lets the detail load its listing before its texts are read.
        idle(1000);
        assertTrue(shown(detail).contains("Bright flat, third floor."));
        // the navbar's share sends title, price and the listing's link
        detail.findViewById(R.id.share).performClick();
        // The share is read as the next activity the application started. Its EXTRA_TEXT joins
        // title and price with " - ", then " \n " and the link.
        Intent share = org.robolectric.Shadows.shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals("Two-room flat - 320.000 EUR \n http://m.listings.example/l/h1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryShowAllSwitchesToAGridOfTheListingsPhotos() throws Exception {
        Activity detail = detail(controller("1107"), 1);
        idle(1000);
        // Clicking the first page of the image pager opens CasaItPhotoGallery.
        find(detail.findViewById(R.id.image), ViewPager.class).getChildAt(0).performClick();
        final Activity gallery = open(next(CasaItPhotoGallery.class));
        idle(1000);
        // showAll switches to a grid. Its adapter count of 2 is the listing's photo count.
        gallery.findViewById(R.id.showAll).performClick();
        idle(500);
        assertEquals(2, find(gallery.getWindow().getDecorView(), android.widget.GridView.class).getAdapter().getCount());
    }

    @Test
    public void fullScreenMapCallButtonDialsTheAgency() throws Exception {
        Activity detail = detail(controller("1107"), 1);
        idle(1000);
        View preview = detail.findViewById(R.id.mia_map_view);
        // The preview receives raw touch events: a down, then an up at the same point (5,5) 50 ms
        // later. Together they form a tap that opens CasaItMapFullScreen.
        long down = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        final Activity map = open(next(CasaItMapFullScreen.class));
        idle(1000);
        // The call button shows a confirmation alert. Its positive button starts the dial intent,
        // whose data must end with the agency's number.
        map.findViewById(R.id.callButton).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent call = org.robolectric.Shadows.shadowOf(map).getNextStartedActivity();
        assertTrue(call.getData().toString().endsWith("333001"));
    }

    // the note button of a tapped listing's detail opens the writer; the saved note is there
    // when it is reopened and listed in the notes screen, where a long press deletes it
    @Test
    public void noteWrittenFromTheDetailIsListedAndDeletedByALongPress() throws Exception {
        final Activity detail = detail(controller("1107"), 1);
        idle(500);
        detail.findViewById(R.id.note).performClick();
        Activity writer = open(next(CITNoteWriter.class));
        ((EditText) writer.findViewById(R.id.note)).setText("Ask about the cellar");
        writer.findViewById(R.id.save).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // After the save alert is confirmed, the writer must have set
        // CasaItDetailController.RESULT_CODE as its result.
        idle(100);
        assertEquals(CasaItDetailController.RESULT_CODE, org.robolectric.Shadows.shadowOf(writer).getResultCode());
        // Opening the writer again from the same detail must show the saved text.
        detail.findViewById(R.id.note).performClick();
        writer = open(next(CITNoteWriter.class));
        assertEquals("Ask about the cellar", ((EditText) writer.findViewById(R.id.note)).getText().toString());

        // The notes screen, instance 1115, lists the saved note by its listing's title.
        final Activity notes = StartApp.controller("1115");
        waitUntil(() -> java.util.Arrays.asList("Two-room flat").equals(titles(list(notes))));
        // A long press on the only row opens a confirmation. After the positive button is clicked,
        // the list must reach zero rows.
        list(notes).getChildAt(0).performLongClick();
        idle(100);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(notes) == 0);
    }

    // the contact form (instance 9) of a tapped listing's detail sends no empty message
    @Test
    public void contactFormOfTheDetailRefusesAnEmptyMessage() throws Exception {
        Activity detail = detail(controller("1107"), 1);
        idle(500);
        detail.findViewById(R.id.sendMailButton).performClick();
        // The send-mail button starts a ComponentContainer holding the three-field contact form.
        final Activity form = open(next(ComponentContainer.class));
        final View root = form.getWindow().getDecorView();
        waitUntil(() -> StartApp.all(root, EditText.class).size() == 3 && find(root, "Send") != null);
        List<EditText> fields = StartApp.all(root, EditText.class);
        fields.get(0).setText("Anna");
        fields.get(1).setText("anna@sepes.example");
        // The third field, the message, is left empty before Send is tapped.
        tap(find(root, "Send"));
        // Waits for any alert, then idles a second so a later alert could replace it, and only
        // then compares its message.
        waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        idle(1000);
        assertEquals(form.getString(R.string.accept_privacy),
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tutorialShowsTheConfiguredPages() throws Exception {
        // The tutorial is opened by instance id. After a second of idling, one of its configured
        // page texts must be on screen.
        final Activity tutorial = controller("1109");
        idle(1000);
        assertTrue(shown(tutorial).contains("Search homes by area"));
    }
}
