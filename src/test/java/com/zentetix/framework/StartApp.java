package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zentetix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * The start command (not part of the test run): starts the app as the launcher does, under
 * Robolectric against the stand-in server, and follows it to its first screens. Each screen (and
 * each dialog, which it answers with its positive button, as a user going on would) is written to
 * target/screens/ as a PNG and its visible texts are printed.
 *
 *   mvn -B -ntp test -Dtest=StartApp [-Dnavigation=tabbar|sidemenu|sidemenu_expanded|sidemenu_tmpl1|
 *       dashboard|dashboard_paged|dashboard_grouped|tileboard]
 *
 * Its static steps are the app's start for StartTest too.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class, StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
public class StartApp {

    /**
     * Robolectric's own TabHost and TabActivity shadows only record the tabs (they neither show the
     * tab bar nor start a tab's screen); these leave both to the Android code.
     */
    @Implements(TabHost.class)
    public static class TabHostAsIs extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecAsIs {
    }

    @Implements(TabActivity.class)
    public static class TabActivityAsIs extends ShadowActivity {
    }

    /** A tab's screen is launched by the activity thread, which asks the package manager Robolectric leaves out. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** How long the app may take for its next step (settings load, a request, a screen). */
    static final long STEP_MS = 20000;

    @Test
    public void start() throws Exception {
        String style = System.getProperty("navigation", "tabbar");
        prepare(style);
        new File("target/screens").mkdirs();
        System.out.println("== start, navigation " + style);

        Activity screen = launch();
        for (int n = 1; screen != null && n <= 8; n++) {
            idle(1000);
            show(screen.getWindow().getDecorView(), style + "-" + n + "-" + screen.getClass().getSimpleName());
            DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
            if (drawer != null && drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawer.openDrawer(Gravity.LEFT);
                settle(drawer);
                show(screen.getWindow().getDecorView(), style + "-" + n + "-menu");
                drawer.closeDrawer(Gravity.LEFT);
                settle(drawer);
            }
            AlertDialog dialog = dialog();
            if (dialog != null) {
                show(dialog.getWindow().getDecorView(), style + "-" + n + "-dialog");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Intent next = nextStarted(null, n == 1 ? STEP_MS : 3000);
            screen = next == null ? null : open(next);
        }
        System.out.println("== end");
    }

    /**
     * The stand-in server with the given navigation style and otherwise its own data, the UI
     * service ready to be bound, location granted. The application (MainApplication) is up.
     */
    static Application prepare(String style) {
        // a new process: Robolectric keeps the app's statics from an earlier start in this JVM
        IPConstants.app_settings = null;
        IPConstants.ibeacons_settings = null;
        UIServiceBaseActivity.uiservice = null;
        UIServiceBaseActivity.uiServiceBounded = false;
        StubServer.start();
        StubServer.resetOptions();
        StubServer.setNavigation(style);
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed (the splash logs its key hash)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("00")};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric runs no service by itself: the binding gets the UI service's own binder
        UIService service = Robolectric.buildService(UIService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UIService.class), service.onBind(new Intent()));
        return app;
    }

    /** The launcher activity, as the launcher starts it. */
    static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(AppSplashActivity.class, intent).setup().get();
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next activity the app starts (of the given class, or any screen when null) within ms, or null. */
    static Intent nextStarted(Class<?> screen, long ms) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    System.out.println("   (leaves the app: " + intent + ")");
                } else if (screen == null || intent.getComponent().getClassName().equals(screen.getName())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The question the app shows (an alert, not a progress box), or null. */
    static AlertDialog dialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
                return (AlertDialog) dialog;
        return null;
    }

    /** Lets the app's background work, posted tasks and animations run for ms (the app's clock goes along). */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, which would drive it). */
    static void settle(DrawerLayout drawer) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            idle(25);
        }
    }

    /** The texts of the shown text views under view, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (!view.isShown())
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
            texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Writes target/screens/name.png of the window's view and prints its texts. */
    private static void show(View decor, String name) throws Exception {
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- " + name + "  (" + file + ")");
        for (String text : texts(decor))
            System.out.println("   " + text);
    }

    /** The app's own request code, for calls a test makes to the stand-in server. */
    static AsyncTask<Void, Void, Void> requests(Context context) {
        return new AsyncTask<Void, Void, Void>(context, false) {
            @Override
            protected Void doInBackground(String... urls) {
                return null;
            }

            @Override
            public String setupRequest() {
                return null;
            }

            @Override
            public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list) {
            }
        };
    }

    /** The demo user logs in through the app's own request code and session store; answers the session. */
    static JSONObject loginDemoUser(Application app) throws Exception {
        return login(app, "demo@sepes.example", "demo1234");
    }

    /** The user logs in through the app's own request code and session store; answers the session. */
    static JSONObject login(Application app, String email, String password) throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("usr", Md5Encoder.encode(email));
        form.put("pwd", Md5Encoder.encode(password));
        form.put("appid", MainApplication.getResourceDescriptor().getUser_id());
        JSONObject session = new JSONObject(requests(app).queryRESTurlPost(null, IApis.URL_LOGIN, form, null, null));
        saveSession(app, session);
        assertTrue(SessionProvider.haveLoginToken(app));
        return session;
    }

    /** Keeps the session a login answered, as the login screen stores it. */
    static void saveSession(Context context, JSONObject session) {
        HashMap<String, String> user = new HashMap<String, String>();
        for (Iterator<String> keys = session.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, session.optString(key));
        }
        UserData.getInstance(context).saveUserData(user);
    }

    /** Posts the form to the stand-in server as a plain client; answers the body of its 200 answer. */
    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    // ---- the tests' ways in and looks at the screens ----

    /** The app started as the launcher starts it, up to its navigation root, which is opened. */
    static Activity startApp() throws Exception {
        launch();
        return open(next(null));
    }

    /** The screen of the controller with that instance id, as its menu entry opens it. */
    static Activity controller(String instanceId) throws Exception {
        return open(NavigationFactory.getInstance().getIntentByInstance(RuntimeEnvironment.getApplication(), instanceId));
    }

    /** A menu entry of the started app, by its controller's instance id. */
    static Activity menu(String instanceId) throws Exception {
        startApp();
        return controller(instanceId);
    }

    /** The next activity the app starts, of the given class (any when null); fails when none starts in time. */
    static Intent next(Class<?> screen) throws InterruptedException {
        Intent intent = nextStarted(screen, STEP_MS);
        assertNotNull("no " + (screen != null ? screen.getSimpleName() : "activity") + " started", intent);
        return intent;
    }

    /** Lets the app run (its requests come in, its timers run) until done holds; fails when it does not in time. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + STEP_MS;
        while (true) {
            idle(25);
            if (done.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The first view of that type under view (view itself included), or null. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown text view with that text under view, or null. */
    static TextView find(View view, String text) {
        for (TextView t : all(view, TextView.class))
            if (t.isShown() && text.equals(t.getText().toString().trim()))
                return t;
        return null;
    }

    /** The views of that type under view (view itself included), in screen order. */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** A tap on view: the click goes to it or to the nearest clickable view around it. */
    static void tap(View view) {
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
    }

    /** The text of the screen's text view with that id. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen's list (the first RecyclerView), or null. */
    static RecyclerView list(Activity screen) {
        return find(screen.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The rows of the screen's list, or -1 while it has none or no adapter. */
    static int rows(Activity screen) {
        RecyclerView list = list(screen);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The list row (the child of the RecyclerView) holding view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The data of a list view's row. */
    static Map<?, ?> row(AbsListView list, int position) {
        return (Map<?, ?>) list.getItemAtPosition(position);
    }

    /** The map of the screen (its map view's fragment), or null. */
    static SupportMapFragment map(Activity screen) {
        return (SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.mia_map_view);
    }

    /** The markers on the screen's map (the stand-in map keeps them; it draws nothing). */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(Activity screen) {
        SupportMapFragment fragment = map(screen);
        GoogleMap map = fragment != null ? fragment.getMap() : null;
        if (map == null)
            return new ArrayList<Marker>();
        try {
            Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return (List<Marker>) markers.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
