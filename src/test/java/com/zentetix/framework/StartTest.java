/*
 * Checks the app's start under Robolectric, built from StartApp's static steps. prepare selects a
 * navigation style and resets state, launch starts the splash, and nextStarted and open follow the
 * screens it starts. Each test sets up the StubServer (style, settings, beacons) or the device's
 * features before launch, because the splash reads them during its sync. It then drives one root
 * (tab bar, side menu, paged dashboard or tile board) and checks the intent of the screen that
 * opens next, mostly its instance_id extra. The same Config shadows as StartApp let TabHost and
 * TabActivity run their real Android code.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.STEP_MS;
import static com.zentetix.framework.StartApp.dialog;
import static com.zentetix.framework.StartApp.idle;
import static com.zentetix.framework.StartApp.launch;
import static com.zentetix.framework.StartApp.nextStarted;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.prepare;
import static com.zentetix.framework.StartApp.settle;
import static com.zentetix.framework.StartApp.texts;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * The app started as the launcher starts it (StartApp's steps) against the
 * stand-in server, up to its navigation root and the screens that opens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class,
        StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
public class StartTest {

    @Test
    public void splashSyncsTheSettingsAndOpensTheConfiguredRoot() throws Exception {
        // prepare comes before launch, because the splash syncs with the server configured here.
        Application app = prepare("tabbar");
        Activity splash = launch();

        // A null class accepts any screen, so this is the first screen the splash starts.
        Intent root = nextStarted(null, STEP_MS);
        assertEquals(AppTabBarActivity.class.getName(), root.getComponent().getClassName());
        // The splash finishes once it has handed over to the root.
        assertTrue(splash.isFinishing());
        // the server's settings and image pack are in place
        assertEquals("http://api.studio-one.example/cdn/", IPConstants.getKeySafely("base_cdn"));
        // The icon file in the image directory shows that the image pack was unpacked there.
        assertTrue(new File(PathManager.getInstance(app).getImgDir(), "news_icon.png").exists());
    }

    @Test
    public void withBeaconsAndNoBleTheNoticeShowsAndOkGoesOn() throws Exception {
        Application app = prepare("tabbar");
        // The server announces beacons while the device reports no BLE, which is the case that
        // shows the notice.
        StubServer.setBeacons(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        launch();

        // Polled because the notice appears only after the settings sync.
        waitUntil(() -> dialog() != null);
        AlertDialog notice = dialog();
        assertEquals(app.getString(R.string.no_ble_title), shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click handler run on the main looper before its effects are checked.
        idle(100);

        // Pressing OK records ble_adv_ok in the preferences, and the start then goes on to the tab
        // bar.
        assertTrue(AppPreference.getInstance(app).getBoolean("ble_adv_ok"));
        assertNotNull(nextStarted(AppTabBarActivity.class, STEP_MS));
    }

    @Test
    public void loginRequiredAtStartOpensTheLoginWithoutBack() throws Exception {
        prepare("tabbar");
        // The setting is set after prepare, because prepare resets the server's options.
        StubServer.setSetting("app_std_require_login_at_startup", "yes");
        launch();

        // The login controller's class comes from MIAClassFactory, so the test follows the app's
        // own mapping of controller names to classes.
        Intent login = nextStarted(MIAClassFactory.getInstance().getActivityClass("LoginViewController"), STEP_MS);
        // String.valueOf compares the bundle value as text whatever its type; a missing value
        // gives "null" and fails.
        assertEquals("YES", String.valueOf(Utils.getBundleValue(login, "backDisabled")));
    }

    @Test
    public void tabBarHasATabPerControllerAndATabOpensItsScreen() throws Exception {
        prepare("tabbar");
        launch();
        TabActivity tabs = (TabActivity) open(nextStarted(AppTabBarActivity.class, STEP_MS));

        TabWidget widget = tabs.getTabWidget();
        // One tab for each controller stored in the settings database.
        assertEquals(SettingsManager.getInstance().getAllControllersFromDB().size(), widget.getTabCount());
        // Index 2 is the third tab.
        View eventsTab = widget.getChildTabViewAt(2);
        assertEquals("Events", ((TextView) eventsTab.findViewById(R.id.tab_title)).getText().toString());

        eventsTab.performClick();
        // Gives the local activity manager time to start the tab's screen.
        idle(500);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof EventsListActivity);
    }

    @Test
    public void sideMenuItemOpensItsController() throws Exception {
        prepare("sidemenu");
        launch();
        open(nextStarted(SlidingNavigationActivity.class, STEP_MS));
        // The side-menu root shows a question first, and its positive button lets the start go on
        // to the home controller.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity home = open(nextStarted(ComponentContainer.class, STEP_MS));
        assertEquals("1001", home.getIntent().getStringExtra("instance_id"));

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        // settle drives the drawer's slide, because Robolectric draws no frames to move it.
        settle(drawer);
        // the rows' titles in the side menu's title colour (white on the dark menu)
        assertEquals(Color.WHITE, ((TextView) menuItem(home.findViewById(R.id.left_drawer), "1003").findViewById(R.id.name)).getCurrentTextColor());
        menuItem(home.findViewById(R.id.left_drawer), "1003").performClick();
        // the item opens once the menu has closed
        settle(drawer);

        // instance_id 1003 is the menu row clicked above.
        Intent events = nextStarted(EventsListActivity.class, STEP_MS);
        assertEquals("1003", events.getStringExtra("instance_id"));
    }

    @Test
    public void pagedDashboardCellOpensItsController() throws Exception {
        prepare("dashboard_paged");
        launch();
        Activity dashboard = open(nextStarted(DashBoardActivity.class, STEP_MS));

        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.dash_board_pager);
        int controllers = SettingsManager.getInstance().getAllControllersFromDB().size();
        // Sixteen cells per page, rounded up: 17 controllers give (17+15)/16 = 2 pages, and 16
        // give 1.
        assertEquals((controllers + 15) / 16, pager.getAdapter().getCount());
        GridView firstPage = (GridView) pager.getChildAt(0);
        // The cell for position 1 is built straight from the adapter, with no recycled view.
        View cell = firstPage.getAdapter().getView(1, null, firstPage);
        // the cell shows the controller's icon tinted in its shape (the icon's transparent ground stays clear)
        Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivToolIcon)).getDrawable()).getBitmap();
        // The top-left pixel is expected fully transparent (alpha 0).
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        // The click goes to position 1 with id 1, the same cell checked above.
        firstPage.performItemClick(cell, 1, 1);

        Intent news = nextStarted(ComponentContainer.class, STEP_MS);
        // Position 1 on the first page is controller 1002.
        assertEquals("1002", news.getStringExtra("instance_id"));
    }

    @Test
    public void tileBoardShowsTheServersTilesAndATileOpensItsController() throws Exception {
        prepare("tileboard");
        launch();
        Activity board = open(nextStarted(TileBoardActivity.class, STEP_MS));
        final ViewGroup tiles = (ViewGroup) board.findViewById(R.id.gvGroupTools);
        // The tiles are added after the server answers, so their number is polled.
        waitUntil(() -> tiles.getChildCount() > 0);

        // texts reads the titles in screen order, which makes the expected order part of the
        // check.
        assertEquals(Arrays.asList("News", "Book a class", "Rewards", "Venues"), texts(tiles));
        // the fourth tile, alone in the third row
        ((ViewGroup) tiles.getChildAt(2)).getChildAt(0).performClick();

        Intent venues = nextStarted(LocationsListActivity.class, STEP_MS);
        assertEquals("1004", venues.getStringExtra("instance_id"));
    }

    @Test
    public void showAtStartupScreenOpensOverTheRoot() throws Exception {
        prepare("tabbar");
        launch();
        // Only the intent is taken here; the root is not built yet, so the setting below is in
        // place when its setup runs.
        Intent root = nextStarted(AppTabBarActivity.class, STEP_MS);
        // the app's configuration names the screen ("about" says show_at_startup)
        MainApplication.getResourceDescriptor().setShow_at_startup_instance_id("1012");
        // Setting up the root reads the show-at-startup id set just before.
        open(root);

        Intent about = nextStarted(ComponentContainer.class, STEP_MS);
        assertEquals("1012", about.getStringExtra("instance_id"));
    }

    /** The side menu row of the controller with that instance id. */
    private static View menuItem(View view, String instanceId) {
        // A row is a view whose tag is a Map with an "item" Map whose instance_id matches; the
        // instanceof checks skip views with a null tag or any other tag.
        if (view.getTag() instanceof Map && ((Map<?, ?>) view.getTag()).get("item") instanceof Map
                && instanceId.equals(((Map<?, ?>) ((Map<?, ?>) view.getTag()).get("item")).get("instance_id")))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search through the children, returning the first match.
                View found = menuItem(((ViewGroup) view).getChildAt(i), instanceId);
                if (found != null)
                    return found;
            }
        // Null when no view under this one carries the id.
        return null;
    }
}
