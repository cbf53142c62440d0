package com.zentetix.framework;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app's downloaded and cached files, all under one base folder chosen as in
 * com.zentetix.miauploader.PathManager (the app's folder on external storage when that is mounted,
 * otherwise the internal files dir). That class only knows the upload temp folder, so the
 * framework has its own. Lazily created singleton: the first Context fixes the base folder, and
 * later calls may pass null.
 */
public class PathManager {
    private static PathManager instance = null;
    private final Context ctx;
    private final String basedir;

    private PathManager(Context context) {
        ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File data = Environment.getExternalStorageDirectory();
            basedir = data.getAbsolutePath() + "/Android/data/" + ctx.getPackageName();
        } else {
            basedir = ctx.getFilesDir().getAbsolutePath();
        }
    }

    public static synchronized PathManager getInstance(Context context) {
        if (instance == null) {
            instance = new PathManager(context);
        }
        return instance;
    }

    /**
     * Files of the downloaded image pack.
     */
    public String getImgDir() {
        return getDir("img");
    }

    /**
     * .ttf files of the downloaded fonts zip.
     */
    public String getFontsDir() {
        return getDir("fonts");
    }

    /**
     * Disk cache of downloaded bitmaps.
     */
    public String getImgCacheDir() {
        return getDir("img_cache");
    }

    /**
     * Scratch files of the cache.
     */
    public String getCacheTmpDir() {
        return getDir("cache_tmp");
    }

    /**
     * Uri of a res/raw resource, e.g. a notification sound.
     */
    public Uri getRawUri(int id) {
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + id);
    }

    // The folder is created when missing; the path has no trailing slash.
    private String getDir(String name) {
        File folder = new File(basedir, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
