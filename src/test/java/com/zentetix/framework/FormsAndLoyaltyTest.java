package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentetix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Jobs 22 and 26: the profile with its points and the offline cache, each reached from the
 * started app's menu entries on the stand-in server's data.
 */
@RunWith(AppTestRunner.class)
public class FormsAndLoyaltyTest {

    private Application app;

    @Before
    public void prepare() {
        app = StartApp.prepare("sidemenu");
    }

    // job 22
    @Test
    public void rewardsShowTheProfileWithItsPoints() throws Exception {
        startApp();
        login();
        Activity rewards = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1306"));
        final TextView points = (TextView) rewards.findViewById(R.id.pointsLbl);
        waitUntil(() -> "120".equals(points.getText().toString()));
        assertEquals("Demo User", ((TextView) rewards.findViewById(R.id.nameLbl)).getText().toString());
    }

    // job 26
    @Test
    public void newsListComesFromTheOfflineCacheWhenTheServerIsDown() throws Exception {
        startApp();
        StubServer.stop();
        try {
            Activity news = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1002"));
            final View root = news.getWindow().getDecorView();
            waitUntil(() -> find(root, "Summer timetable") != null);
        } finally {
            StubServer.start();
        }
    }

    // ---- the app's ways in ----

    /** The app started as the launcher starts it, up to its navigation root (the side menu). */
    private void startApp() throws Exception {
        StartApp.launch();
        Intent root = StartApp.nextStarted(null, StartApp.STEP_MS);
        assertNotNull(root);
        StartApp.open(root);
    }

    /** A menu entry of the started app, by its controller's instance id. */
    // job 18
    @Test
    public void webMenuEntryLoadsTheConfiguredPage() throws Exception {
        Activity web = menu("1014");
        final WebView page = (WebView) web.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://apphost.example/sepes", shadowOf(page).getLastLoadedUrl());
    }

    private Activity menu(String instanceId) throws Exception {
        startApp();
        return StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, instanceId));
    }

    /** The demo user logs in (the session the login screen stores). */
    private void login() throws Exception {
        StartApp.loginDemoUser(app);
    }

    /** The shown text view with that text under view, or null. */
    private static TextView find(View view, String text) {
        for (TextView t : all(view, TextView.class))
            if (t.isShown() && text.equals(t.getText().toString().trim()))
                return t;
        return null;
    }

    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** Lets the screens' requests come in (they answer on the main thread). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(25);
        }
    }
}
