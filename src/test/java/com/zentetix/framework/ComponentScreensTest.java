package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/**
 * Jobs 11, 12 and 16: component screens the server defines, opened from the started app's menu as
 * ComponentContainer controllers, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ComponentScreensTest {

    private Application app;

    @Before
    public void prepare() {
        app = StartApp.prepare("sidemenu");
    }

    // jobs 11, 12
    @Test
    public void newsScreenListsTheServersNews() throws Exception {
        final Activity news = menu("1002");
        assertTrue(news instanceof ComponentContainer);
        waitUntil(() -> list(news) != null && list(news).getAdapter() != null && list(news).getAdapter().getItemCount() > 0);
        assertEquals(4, list(news).getAdapter().getItemCount());
    }

    // job 16
    @Test
    public void photosPagerHasAPageAndATabPerController() throws Exception {
        final Activity photos = menu("1011");
        waitUntil(() -> pager(photos) != null && pager(photos).getAdapter() != null && pager(photos).getAdapter().getCount() == 2);
        assertTrue(StartApp.texts(photos.getWindow().getDecorView()).contains("Pool"));
    }

    // ---- the app's ways in ----

    private Activity menu(String instanceId) throws Exception {
        StartApp.launch();
        StartApp.open(StartApp.nextStarted(null, StartApp.STEP_MS));
        return StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, instanceId));
    }

    private static RecyclerView list(Activity screen) {
        return find(screen.getWindow().getDecorView(), RecyclerView.class);
    }

    private static ViewPager pager(Activity screen) {
        return find(screen.getWindow().getDecorView(), ViewPager.class);
    }

    private static <T> T find(View view, Class<T> type) {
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

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + StartApp.STEP_MS;
        while (!done.call() && System.currentTimeMillis() < end)
            StartApp.idle(100);
        assertTrue("in time", done.call());
    }
}
