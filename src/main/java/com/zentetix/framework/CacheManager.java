/*
 * Keeps process-wide bitmap caches and reads app settings from the SQLite app_settings table. Two
 * caches are created lazily by their getters: a BitmapLruCache backed by memory and by disk in the
 * image cache directory, and an in-memory LruCache sized to an eighth of the heap. Keys for the
 * in-memory cache pass through keyBuilder, which ties them to the user id and database version
 * before hashing. getSettings returns the plain rows followed by image rows, each image key
 * resolved to the variant for the screen density with a fallback through the other densities.
 */
package com.zentetix.framework;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;


public final class CacheManager {

    private static BitmapLruCache mCache;
    /**
     * Application context stored by whichever getter runs first; getSettings and getImageSettings
     * query through it, so one of the getters must have been called before them.
     */
    private static Context mContext;
    private static LruCache<String,Bitmap> mLruCache;
    public static BitmapLruCache getBitmapCacheInstance(Context ctx) {
        // Built once on first use; later calls return the same instance whatever context they
        // pass.
        if (mCache == null) {
            mContext = ctx.getApplicationContext();
            initBitmapCache();
        }
        return mCache;
    }

    public static LruCache getLruCacheInstance(Context ctx) {
        if (mLruCache == null) {
            mContext = ctx.getApplicationContext();
            initLruCache();
        }
        return mLruCache;
    }

    private static void initBitmapCache() {
        String cache_path = PathManager.getInstance(mContext).getImgCacheDir();

        File cacheLocation = new File(cache_path);

        BitmapLruCache.Builder builder = new BitmapLruCache.Builder(mContext);
        builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
        // Entries are also written to disk under the image cache directory from PathManager, not
        // only kept in memory.
        builder.setDiskCacheEnabled(true).setDiskCacheLocation(cacheLocation);

        mCache = builder.build();
    }

    private static void initLruCache() {
        // LruCache compares its budget with the units sizeOf returns, so both are kilobytes: a 64
        // MB heap gives 65536 KB and a budget of 8192 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        mLruCache = new LruCache<String, Bitmap>(cacheSize) {

            // Size in kilobytes of the bitmap's pixel memory
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division rounds down, so bitmaps under 1024 bytes of pixels weigh
                // nothing in the budget.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Looks up with the raw key, which is built again inside; an existing entry is never
        // replaced, and nothing is stored until getLruCacheInstance has created mLruCache.
        String buildkey = keyBuilder(key);
        if (getBitmapFromMemCache(key) == null && Utils.isNotEmpty(buildkey) && bitmap != null && mLruCache != null)
            mLruCache.put(buildkey, bitmap);
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        String buildkey = keyBuilder(key);
        // Returns null before getLruCacheInstance has run or when the built key is empty.
        return (Utils.isNotEmpty(buildkey) && mLruCache != null) ? mLruCache.get(buildkey) : null;
    }

    /**
     * Scopes a key to the user and database version before hashing: with uri "a.png", userid "abc"
     * and database version N, the hashed text is "a.png_cba_N". Without loaded settings or a user
     * id the bare uri is hashed, so the same image gets different keys in those two states.
     */
    public static String keyBuilder(String uri) {
        if (IPConstants.app_settings != null) {
            String appid = IPConstants.getKeySafely("userid");
            if (Utils.isNotEmpty(appid) && Utils.isNotEmpty(uri)) {
                uri = uri + "_" + TextUtils.getReverse(appid, 0, appid.length()) + "_" + SQLiteHelper.DATABASE_VERSION;
            }
        }
        return Md5Encoder.encode(uri);
    }

    public static ArrayList<Hashtable<String, String>> getSettings() {
        ArrayList<Hashtable<String, String>> settings = new ArrayList<Hashtable<String, String>>();
        String key = "";
        String value = "";
        String type = "";

        // Image rows are left out here and appended afterwards in density-resolved form by
        // getImageSettings.
        String controllers_query = "select key,value,type from app_settings where key is not null and key != '' and value is not null and value != '' and type <> 'image'";

        Cursor cursor = SQLiteHelper.getInstance(mContext).executeSimpleQuery(controllers_query);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            key = cursor.getString(0);
            value = cursor.getString(1);
            type = cursor.getString(2);

            Hashtable<String, String> setting = new Hashtable<String, String>();
            setting.put("value", value);
            setting.put("type", type);
            setting.put("key", key);
            settings.add(setting);

            cursor.moveToNext();
        }
        try {
            cursor.close();
        } catch (Exception ex) {
        }

        // Image entries follow the plain settings in the returned list.
        ArrayList<Hashtable<String, String>> imageSettings = getImageSettings();
        if (imageSettings != null && imageSettings.size() > 0) {
            for (Hashtable<String, String> hashtable : imageSettings) {
                settings.add(hashtable);
            }
        }

        return settings;
    }

    public static ArrayList<Hashtable<String, String>> getImageSettings() {
        ArrayList<Hashtable<String, String>> images = new ArrayList<Hashtable<String, String>>();
        // Used as a set of base keys that have at least one density variant.
        HashMap<String, String> imageList = new HashMap<String, String>();
        Hashtable<String, String> images_xxdpi = new Hashtable<String, String>();
        Hashtable<String, String> images_xdpi = new Hashtable<String, String>();
        Hashtable<String, String> images_hdpi = new Hashtable<String, String>();
        Hashtable<String, String> images_mdpi = new Hashtable<String, String>();
        Hashtable<String, String> images_ldpi = new Hashtable<String, String>();

        String controllers_query = "select key,value,type from app_settings where key is not null and key != '' and value is not null and value != '' and type = 'image' and content is not null";

        String densityName = Utils.getDensityName(mContext);

        Cursor cursor = SQLiteHelper.getInstance(mContext).executeSimpleQuery(controllers_query);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String key_r = cursor.getString(0);
            String value_r = cursor.getString(1);

            // The checks run in sequence on the possibly shortened key, and a row with none of the
            // five suffixes is skipped. For "logo_hdpi", the base key "logo" maps to its value in
            // images_hdpi.
            if (key_r.endsWith("_ldpi")) {
                key_r = key_r.split("_ldpi")[ 0 ];
                images_ldpi.put(key_r, value_r);
                imageList.put(key_r, key_r);
            }
            if (key_r.endsWith("_mdpi")) {
                key_r = key_r.split("_mdpi")[ 0 ];
                images_mdpi.put(key_r, value_r);
                imageList.put(key_r, key_r);
            }
            if (key_r.endsWith("_hdpi")) {
                key_r = key_r.split("_hdpi")[ 0 ];
                images_hdpi.put(key_r, value_r);
                imageList.put(key_r, key_r);
            }
            if (key_r.endsWith("_xdpi")) {
                key_r = key_r.split("_xdpi")[ 0 ];
                images_xdpi.put(key_r, value_r);
                imageList.put(key_r, key_r);
            }
            if (key_r.endsWith("_xxdpi")) {
                key_r = key_r.split("_xxdpi")[ 0 ];
                images_xxdpi.put(key_r, value_r);
                imageList.put(key_r, key_r);
            }
            cursor.moveToNext();
        }
        try {
            cursor.close();
        } catch (Exception ex) {
        }

        // Each base key was put with a value that the query requires to be non-null and non-empty,
        // so getImageValue always finds one to store.
        Iterator<String> iterator = imageList.keySet().iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            Hashtable<String, String> setting = new Hashtable<String, String>();

            String value_ret = getImageValue(s, densityName, images_xxdpi, images_xdpi, images_hdpi, images_mdpi, images_ldpi);

            setting.put("key", s);
            setting.put("value", value_ret);
            setting.put("type", "image");
            images.add(setting);
        }

        return images;
    }

    /**
     * Picks the table whose name matches densityName ignoring case; a density outside these five
     * names, or a missing variant, goes to the fallback. Example: on an hdpi screen with "logo"
     * only in mdpi, the hdpi lookup is null and the fallback returns the mdpi value.
     */
    private static String getImageValue(String key, String densityName, Hashtable<String, String> images_xxdpi,
                                        Hashtable<String, String> images_xdpi, Hashtable<String, String> images_hdpi, Hashtable<String, String> images_mdpi,
                                        Hashtable<String, String> images_ldpi) {
        String value_ret = "";
        if (densityName.compareToIgnoreCase("xxdpi") == 0) {
            value_ret = images_xxdpi.get(key);
        }
        if (densityName.compareToIgnoreCase("xdpi") == 0) {
            value_ret = images_xdpi.get(key);
        }
        if (densityName.compareToIgnoreCase("hdpi") == 0) {
            value_ret = images_hdpi.get(key);
        }
        if (densityName.compareToIgnoreCase("mdpi") == 0) {
            value_ret = images_mdpi.get(key);
        }
        if (densityName.compareToIgnoreCase("ldpi") == 0) {
            value_ret = images_ldpi.get(key);
        }

        if (value_ret == null || value_ret.length() == 0) {
            value_ret = getImageValueRecursivly(key, densityName, images_xxdpi, images_xdpi, images_hdpi, images_mdpi, images_ldpi);
        }

        return value_ret;
    }

    // Falls back from the highest density to the lowest until a value is found
    private static String getImageValueRecursivly(String key, String densityName, Hashtable<String, String> images_xxdpi,
                                                  Hashtable<String, String> images_xdpi, Hashtable<String, String> images_hdpi, Hashtable<String, String> images_mdpi,
                                                  Hashtable<String, String> images_ldpi) {
        String value_ret = "";

        // The ldpi lookup is returned unchecked, so a key found in no table yields null.
        String value = images_xxdpi.get(key);
        if (value != null && value.length() > 0) {
            value_ret = value;
        }

        if (value == null || value.length() == 0) {
            value = images_xdpi.get(key);
            if (value != null && value.length() > 0) {
                value_ret = value;
            } else {
                value = images_hdpi.get(key);
                if (value != null && value.length() > 0) {
                    value_ret = value;
                } else {
                    value = images_mdpi.get(key);
                    if (value != null && value.length() > 0) {
                        value_ret = value;
                    } else {
                        value = images_ldpi.get(key);
                        value_ret = value;
                    }
                }
            }
        }

        return value_ret;
    }

}
