package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkingTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void getBaseUrlAddsTheAppIdToTheContentEndpoint() {
        HashMap<String, String> saved = IPConstants.app_settings;
        IPConstants.app_settings = new HashMap<String, String>();
        IPConstants.app_settings.put("userid", "app42");
        AsyncTask task = new AsyncTask(activity, false) {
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
        String plain = task.getBaseUrl(IApis.GET_NEWS);
        String withScript = task.getBaseUrl(IApis.GET_BOOKING_PROVIDER);
        IPConstants.app_settings = saved;
        assertEquals("http://api.builder-host.example/v2/getnews.php?userid=app42", plain);
        assertEquals("http://api.builder-host.example/v2/bookingprovider.php?userid=app42", withScript);
    }

    @Test
    public void bitmapCacheEvictsTheLeastRecentlyUsedFromMemoryAndKeepsItOnDisk() throws Exception {
        File dir = new File(activity.getCacheDir(), "img_cache_test");
        BitmapLruCache cache = new BitmapLruCache.Builder(activity).setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true).setDiskCacheLocation(dir).build();
        // 560 x 560 ARGB is 1.2 MB: two fit in the default 3 MB memory cache, three do not.
        Bitmap bitmap = Bitmap.createBitmap(560, 560, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String url : new String[] { "a", "b" }) {
            assertNotNull(cache.put(url, new ByteArrayInputStream(png.toByteArray()), null));
        }
        assertNotNull(cache.getFromMemoryCache("a"));
        cache.put("c", new ByteArrayInputStream(png.toByteArray()), null);

        assertNotNull(cache.getFromMemoryCache("a"));
        assertNull(cache.getFromMemoryCache("b"));
        assertNotNull(cache.getFromMemoryCache("c"));
        assertEquals(560, cache.get("b", null).getBitmap().getWidth());
    }
}
