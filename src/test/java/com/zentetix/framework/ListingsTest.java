package com.zentetix.framework;

import static com.zentetix.framework.StartApp.STEP_MS;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.idle;
import static com.zentetix.framework.StartApp.launch;
import static com.zentetix.framework.StartApp.markers;
import static com.zentetix.framework.StartApp.nextStarted;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.prepare;
import static com.zentetix.framework.StartApp.rows;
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
 * Jobs 59-65: the property listings module, from the app's start against the stand-in server (the
 * detail screens get the listing as the list's detail segue passes it).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class,
        StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
public class ListingsTest {

    /** The first listing of the stand-in server (data/content/listings.json). */
    private static final String LISTING = "{\"listingId\":\"h1\",\"title\":\"Two-room flat\",\"propertyType\":\"Appartamento\","
            + "\"channel\":\"vendita\",\"price\":{\"display\":\"320.000 EUR\"},"
            + "\"address\":{\"streetAddress\":\"Via Brera 1\",\"locality\":\"Brera\",\"province\":\"Milano\","
            + "\"location\":{\"latitude\":45.472,\"longitude\":9.187}},"
            + "\"agency\":{\"name\":\"Casa Brera\",\"agencyId\":\"a1\",\"brandingColors\":{\"primary\":\"#bc0007\"},"
            + "\"logo\":{\"images\":[{\"name\":\"large\",\"server\":\"http://api.studio-one.example/cdn/listings/0x0\",\"uri\":\"/agency_a1.png\"}]}},"
            + "\"lister\":{\"phoneNumber\":\"+39 02 333001\"},"
            + "\"images\":[{\"server\":\"http://api.studio-one.example/cdn/listings\",\"uri\":\"/listing_h1_1.png\"},"
            + "{\"server\":\"http://api.studio-one.example/cdn/listings\",\"uri\":\"/listing_h1_2.png\"}],"
            + "\"generalFeatures\":{\"rooms\":{\"value\":2,\"label\":\"locali\"}},"
            + "\"description\":\"Bright flat, third floor.\"}";

    /** The app started up to its root; returns the screen of the controller with that instance id. */
    private static Activity controller(String instanceId) throws Exception {
        Application app = prepare("tabbar");
        launch();
        assertNotNull(nextStarted(AppTabBarActivity.class, STEP_MS));
        return open(NavigationFactory.getInstance().getIntentByInstance(app, instanceId));
    }

    private static List<String> shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The channel pager of the listings screen, once it has its pages. */
    private static ViewPager pager(Activity screen) throws Exception {
        waitUntil(() -> find(screen.getWindow().getDecorView(), ViewPager.class) != null
                && find(screen.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount() == 2);
        return find(screen.getWindow().getDecorView(), ViewPager.class);
    }

    /** The titles the list of that pager page shows, once it has that many rows. */
    private static List<Object> titles(ViewPager pager, int page, int rows) throws Exception {
        final RecyclerView list = find(((MIAPagerComponentAdapter) pager.getAdapter()).getItem(page).getView(), RecyclerView.class);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        List<Object> titles = new java.util.ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider().getDataByPosition(i).get("title"));
        return titles;
    }

    // job 59
    @Test
    public void listingsScreenShowsTheServersSaleSearchFirst() throws Exception {
        ViewPager pager = pager(controller("1107"));
        assertEquals(0, pager.getCurrentItem());
        // the sale page's search: channel "vendita" (the rentals left out), newest first
        assertEquals(java.util.Arrays.asList("Loft", "Two-room flat", "Family house"), titles(pager, 0, 3));
    }

    // job 59: the same search on the listings map (casa.it location and marker binders)
    @Test
    public void listingsMapPinsTheSaleSearch() throws Exception {
        final Activity screen = controller("1114");
        waitUntil(() -> rows(screen) == 3 && markers(screen).size() == 3);
    }

    // job 59: the channel tabs
    @Test
    public void rentTabShowsTheRentals() throws Exception {
        Activity screen = controller("1107");
        ViewPager pager = pager(screen);
        View rent = null;
        for (View v : screen.getWindow().getDecorView().getTouchables())
            if (texts(v).contains("Affitto"))
                rent = v;
        rent.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(java.util.Arrays.asList("Studio near the Duomo", "Three-room flat"), titles(pager, 1, 2));
    }

    // job 60
    @Test
    public void localityTypedGetsSuggestionsFromTheServer() throws Exception {
        Activity selection = controller("1108");
        selection.findViewById(R.id.localityButton).performClick();
        final Activity auto = open(nextStarted(CasaItLocationAutocomplete.class, STEP_MS));
        ((EditText) auto.findViewById(R.id.search)).setText("Mil");
        final ListView suggestions = (ListView) auto.findViewById(R.id.list);
        waitUntil(() -> suggestions.getAdapter().getCount() > 0);
        assertTrue(shown(auto).containsAll(java.util.Arrays.asList("Milano", "Milano, Brera", "Milano, Navigli")));
    }

    // job 61
    @Test
    public void listingDetailShowsTheListing() throws Exception {
        controller("1107");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CasaItDetailController.class).putExtra("data", LISTING);
        final Activity detail = open(intent);
        idle(1000);
        assertTrue(shown(detail).contains("Bright flat, third floor."));
    }

    // job 62
    @Test
    public void galleryShowAllSwitchesToAGridOfTheListingsPhotos() throws Exception {
        controller("1107");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CasaItPhotoGallery.class).putExtra("data", LISTING);
        final Activity gallery = open(intent);
        idle(1000);
        gallery.findViewById(R.id.showAll).performClick();
        idle(500);
        assertEquals(2, find(gallery.getWindow().getDecorView(), android.widget.GridView.class).getAdapter().getCount());
    }

    // job 63
    @Test
    public void fullScreenMapCallButtonDialsTheAgency() throws Exception {
        controller("1107");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CasaItMapFullScreen.class)
                .putExtra("lat", "45.4720").putExtra("lng", "9.1870").putExtra("agency", "Casa Brera").putExtra("id", "h1").putExtra("phone", "+39 02 333001");
        final Activity map = open(intent);
        idle(1000);
        map.findViewById(R.id.callButton).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent call = org.robolectric.Shadows.shadowOf(map).getNextStartedActivity();
        assertTrue(call.getData().toString().endsWith("333001"));
    }

    // job 64
    @Test
    public void noteIsSavedForTheListing() throws Exception {
        controller("1107");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CITNoteWriter.class)
                .putExtra("name", "h1").putExtra("detail", LISTING);
        final Activity writer = open(intent);
        idle(500);
        ((EditText) writer.findViewById(R.id.note)).setText("Ask about the cellar");
        writer.findViewById(R.id.save).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(CasaItDetailController.RESULT_CODE, org.robolectric.Shadows.shadowOf(writer).getResultCode());
        assertTrue(MIAFileCache.getInstance(writer).getCache("h1", "notes").contains("Ask about the cellar"));
    }

    // job 65
    @Test
    public void tutorialShowsTheConfiguredPages() throws Exception {
        final Activity tutorial = controller("1109");
        idle(1000);
        assertTrue(shown(tutorial).contains("Search homes by area"));
    }
}
