package com.zentetix.framework;

import static com.zentetix.framework.StartApp.controller;
import static com.zentetix.framework.StartApp.map;
import static com.zentetix.framework.StartApp.markers;
import static com.zentetix.framework.StartApp.next;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.rows;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zentetix.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The places of the stand-in server on a map (the venues list flipped to the map, the split
 * map/list screen), a pin opening the place, and the split view's track moving the split.
 */
@RunWith(AppTestRunner.class)
public class MapsTest {

    /** The places of the stand-in server (data/content/poi.json). */
    private static final String[] PLACES = { "45.4641,9.1919", "45.4705,9.1794", "45.4726,9.1770" };

    /** The venues of the stand-in server (data/content/locations.json), which the places list (1020) lists. */
    private static final String[] VENUES = { "45.4642,9.1900", "45.4520,9.1720", "45.6950,9.6700" };

    private Application app;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The start-up settings load, as the splash screen runs it (its image view opens the caches first). */
    @Before
    public void loadSettings() {
        app = RuntimeEnvironment.getApplication();
        CacheManager.getBitmapCacheInstance(app);
        new SettingsTaskLoader(app, null, null, null).doInBackground();
        // the screens start the next ones through the bound UI service
        UIService service = Robolectric.buildService(UIService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UIService.class), service.onBind(new Intent()));
        // the user has let the app use the location (the map screens ask for it)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void placesListFlipsToAMapWithAPinPerPlace() throws Exception {
        final Activity list = open(NavigationFactory.getInstance().getIntentByInstance(app, "1020"));
        waitUntil(() -> rows(list) == VENUES.length && StartApp.list(list).getHeight() > 0);
        list.getWindow().getDecorView().findViewWithTag("flip_map_button").performClick();

        final Activity map = open(next(LocationsOnMapActivity.class));
        waitUntil(() -> markers(map).size() == VENUES.length);
        TreeSet<String> pins = new TreeSet<String>();
        Marker centro = null;
        for (Marker marker : markers(map)) {
            pins.add(String.format(Locale.ROOT, "%.4f,%.4f", marker.getPosition().latitude, marker.getPosition().longitude));
            if (Math.abs(marker.getPosition().latitude - 45.4642) < 1e-6)
                centro = marker;
        }
        assertEquals(new TreeSet<String>(Arrays.asList(VENUES)), pins);
        assertEquals("Sepes Centro", centro.getTitle());

        // a tap on the pin shows its info window; a tap on that opens the venue
        centro.showInfoWindow();
        withText(map(map).getView(), "Sepes Centro").performClick();
        final Activity detail = open(next(LocationDetailActivity.class));
        waitUntil(() -> "Sepes Centro".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));

        // from its own menu entry the map shows the entry's place
        final Activity entry = controller("1015");
        waitUntil(() -> markers(entry).size() == 1);
        assertEquals("Sepes Centro", markers(entry).get(0).getTitle());
    }

    @Test
    public void tappedPinOpensThePlace() throws Exception {
        final Activity places = open(NavigationFactory.getInstance().getIntentByInstance(app, "1005"));
        waitUntil(() -> markers(places).size() == PLACES.length);
        Marker duomo = null;
        for (Marker marker : markers(places))
            if (Math.abs(marker.getPosition().latitude - 45.4641) < 1e-6)
                duomo = marker;
        // what the map does when the pin is tapped: its info window opens
        duomo.showInfoWindow();
        View window = withText(map(places).getView(), "Duomo");
        window.performClick();

        final Activity detail = open(next(POIDetailActivity.class));
        waitUntil(() -> "Duomo".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void tapOnTheSplitTrackGivesTheMapTheScreen() throws Exception {
        final Activity places = open(NavigationFactory.getInstance().getIntentByInstance(app, "1005"));
        waitUntil(() -> places.findViewById(R.id.split_view_track_id) != null
                && places.findViewById(R.id.split_view_track_id).getTranslationY() > 0);
        View track = places.findViewById(R.id.split_view_track_id);
        View map = places.findViewById(R.id.top_fragment_holder);
        View list = places.findViewById(R.id.bottom_fragment_holder);
        int mapHeight = map.getLayoutParams().height;
        int listHeight = list.getLayoutParams().height;

        tap((View) track.getParent(), track.getTranslationY() + track.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int height = ((View) track.getParent()).getHeight();
        assertEquals(height - track.getHeight(), (int) track.getTranslationY());
        assertEquals(height - track.getHeight(), map.getLayoutParams().height);
        assertTrue(map.getLayoutParams().height > mapHeight);
        assertTrue(list.getLayoutParams().height < listHeight);
    }

    // ---- helpers ----

    /** The outermost child of root (a direct child) that shows the text somewhere in it. */
    private static View withText(View root, String text) {
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            if (hasText(child, text))
                return child;
        }
        throw new AssertionError("no view with " + text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        }
        return false;
    }

    private static void tap(View view, float y) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
