package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Images of the image pack. An image is found by its file name (the value of an image setting)
 * in the image folder, else among the image bytes stored with the settings in the database.
 */
public class ImageManager {

    private final Context context;

    public ImageManager(Context context) {
        this.context = context;
    }

    /**
     * @param settingsKey key of an image setting, e.g. "app_std_splash_bg"
     * @return the image the setting names, null when there is none
     */
    public Bitmap getImageF(String settingsKey) {
        return getImageFromLocal(IPConstants.getKeySafely(settingsKey));
    }

    /**
     * @param fileName file name of an image of the image pack
     * @return the decoded image, null when there is none
     */
    public Bitmap getImageFromLocal(String fileName) {
        byte[] bytes = getImageBytes(fileName);
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * @param settingsKey key of an image setting
     * @return whether the image the setting names is available
     */
    public boolean haveImage(String settingsKey) {
        return getImageBytes(IPConstants.getKeySafely(settingsKey)) != null;
    }

    private byte[] getImageBytes(String fileName) {
        byte[] bytes = ImageUtils.getImageFromLocal(context, fileName);
        if (bytes == null) {
            bytes = ImageUtils.getImageFromDB(SQLiteHelper.getInstance(context), fileName);
        }
        return bytes;
    }
}
