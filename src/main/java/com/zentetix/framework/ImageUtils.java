package com.zentetix.framework;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zentetix.framework.utils.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Blocking image helpers, to be called off the main thread (except getAppIcon).
 */
public class ImageUtils {

    private static final int MAX_REDIRECTS = 5;

    /**
     * @return the decoded image at url, null when it cannot be downloaded or decoded
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Debug.log("# downloadBitmap : " + url + " answered " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Like downloadBitmap, for Facebook picture URLs, which redirect to the image (also from http
     * to https, a redirect HttpURLConnection does not follow by itself).
     */
    public static Bitmap downloadBitmapForFb(String url) {
        try {
            String location = url;
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String next = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || next == null) {
                    break;
                }
                location = new URL(new URL(location), next).toString();
            }
            return downloadBitmap(location);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the launcher icon of the app as a bitmap drawable
     */
    public static BitmapDrawable getAppIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        if (icon instanceof BitmapDrawable) {
            return (BitmapDrawable) icon;
        }
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * @param uri file name of an image of the image pack
     * @return the bytes of that file in the image folder, null when it is not there
     */
    public static byte[] getImageFromLocal(Context context, String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        File file = new File(PathManager.getInstance(context).getImgDir(), uri);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return IOUtils.toByteArray(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * @param uri file name of an image setting (the value of an app_settings row of type image)
     * @return the image bytes stored with that setting, null when there are none
     */
    public static byte[] getImageFromDB(SQLiteHelper databaseHelper, String uri) {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getReadableDatabase().rawQuery(
                    "select content from app_settings where type = 'image' and value = ? and content is not null limit 1",
                    new String[]{uri});
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
