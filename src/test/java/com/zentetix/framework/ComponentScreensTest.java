package com.zentetix.framework;

import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.list;
import static com.zentetix.framework.StartApp.menu;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 11, 12 and 16: component screens the server defines, opened from the started app's menu as
 * ComponentContainer controllers, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class ComponentScreensTest {

    @Before
    public void prepare() {
        StartApp.prepare("sidemenu");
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

    private static ViewPager pager(Activity screen) {
        return find(screen.getWindow().getDecorView(), ViewPager.class);
    }
}
