/*
 * Builds Storage objects rooted at the app's private files directory or at the external storage
 * root.
 */
package com.zentetix.framework.storage;

import android.content.Context;
import android.os.Environment;

/**
 * Entry point to the internal (app-private) and external storages
 */
public class SimpleStorage {

    public static Storage getInternalStorage(Context context) {
        return new Storage(context.getFilesDir());
    }

    /**
     * Does not check whether the media is mounted; use isExternalStorageWritable first.
     */
    public static Storage getExternalStorage() {
        return new Storage(Environment.getExternalStorageDirectory());
    }

    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
