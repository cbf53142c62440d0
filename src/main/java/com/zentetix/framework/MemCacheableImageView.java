package com.zentetix.framework;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/*---------------------------------------------------------------------------------------------
 *  Class that contains an ImageView that has Memory cache, Disk cache and SQLite intercace
 *--------------------------------------------------------------------------------------------*/
public class MemCacheableImageView extends CacheableImageView
{
    /**
     * Static so the static nested task can reach it. It holds the application context.
     */
    private static Context mContext;
    private final BitmapLruCache mCache;

    private ImageUriAsyncTask mCurrentTask;

    public MemCacheableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context.getApplicationContext();

        // Get the Memory Cache instance
        mCache = CacheManager.getBitmapCacheInstance(mContext);
    }

    /**
     * clearCache (String url)
     * Remove the cached entry for the given url
     * @param url string name
     */
    public void clearCache(String url) {
        mCache.remove(url);
    }

    /**
     * Loads the image for the given uri, returning true only when it was found in the memory cache
     */
    public boolean loadImage(String uri, boolean full_size, OnImageLoadedListener ol)
    {
        // Returns true only for a synchronous memory hit. False covers both an empty or null uri,
        // where nothing happens, and a miss, where the image arrives later through the task.
        boolean found = false;

        // Check input uri
        if (uri != null && uri.length() != 0) {

            // Check if there was a previous request awaiting for cancellation
            if (mCurrentTask != null) {
                // Cancelling first keeps an earlier, slower load from overwriting this one,
                // because a cancelled AsyncTask never reaches onPostExecute. This also runs before
                // memory hits.
                mCurrentTask.cancel(true);
            }

            // Make a key from the uri
            String key = CacheManager.keyBuilder(uri);
            BitmapDrawable wrapper = mCache.getFromMemoryCache(key);

            // On a memory hit the listener is not called; the true return value is the only
            // signal.
            if (wrapper != null) {
                // Bitmap found in memory cache
                setImageDrawable(wrapper);
                found = true;

            } else {
                // Create a new task to fetch the bitmap from the cache, local storage or database
                BitmapFactory.Options mDecodeOpts = null;
                // Only reduced loads pass options, and inDensity 240 sets the source density the
                // decoder works from. Full-size loads pass null options to the cache.
                if (!full_size) {
                    mDecodeOpts = new BitmapFactory.Options();
                    mDecodeOpts.inDensity = 240;
                }

                mCurrentTask = new ImageUriAsyncTask(this, mCache, mDecodeOpts, ol);
                 // The thread pool executor lets several views load in parallel instead of queuing
                 // on the serial default executor.
                 mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            }
        }

        return found;
    }

    /**
     * Interface for listening when an image is loaded and ready
     */
    public static interface OnImageLoadedListener {
        void onImageLoaded(CacheableBitmapDrawable bitmapDrawable);
    }

    /**
     * Async task to load the bitmap from the cache, local storage or the SQLite database
     */
    private static class ImageUriAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {

        private final BitmapLruCache mCache;
        /**
         * A weak reference, so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> mImageViewRef;
        private final BitmapFactory.Options mDecodeOpts;
        private final SQLiteHelper mDatabaseHelper;
        private final OnImageLoadedListener mListener;

        ImageUriAsyncTask(ImageView imageView,
                          BitmapLruCache cache,
                          BitmapFactory.Options decodeOpts,
                          OnImageLoadedListener listener) {
            this.mCache = cache;
            this.mImageViewRef = new WeakReference<ImageView>(imageView);
            this.mDatabaseHelper = SQLiteHelper.getInstance(mContext);
            this.mListener = listener;
            this.mDecodeOpts = decodeOpts;
        }

        @Override
        protected CacheableBitmapDrawable doInBackground(String... params) {
            CacheableBitmapDrawable result = null;
            try
            {
                // Skips all work when the view has already been collected.
                if (mImageViewRef.get() == null)
                    return null;

                final String uri = params[0];
                final String key = CacheManager.keyBuilder(uri);

                result = mCache.get(key, mDecodeOpts);

                // Lookup order is the cache by key, then local storage, then the SQLite database.
                // put stores the bytes and returns the decoded drawable.
                if (result == null)
                {
                    byte[] imageByteArray =  ImageUtils.getImageFromLocal(mContext, uri);
                    if (imageByteArray == null)
                        // Get the image from the SQLite database
                        imageByteArray = ImageUtils.getImageFromDB(mDatabaseHelper, uri);

                    if (imageByteArray != null) {
                        InputStream is = new ByteArrayInputStream(imageByteArray);

                        // Store to disk cache and return the bitmap
                        result = mCache.put(key, is, mDecodeOpts);
                    }
                }

                // For a background image, or on any miss, main_bg is also loaded into the cache.
                // Its own try keeps a failure there from discarding result.
                if (uri.contains("app_std_splash_bg") || uri.contains("app_bg") || uri.contains("main_bg") || result == null)
                {
                    // Lets cache main_bg always
                    try {
                        final String uri_bg = IPConstants.getKeySafely("main_bg");
                        final String key_bg = CacheManager.keyBuilder(uri_bg);

                        CacheableBitmapDrawable result_bg = mCache.get(key_bg, mDecodeOpts);

                        if (result_bg == null) {
                            byte[] imageBArray = ImageUtils.getImageFromLocal(mContext, uri_bg);

                            if (imageBArray == null)
                                // Get the image from the SQLite database
                                imageBArray = ImageUtils.getImageFromDB(mDatabaseHelper, uri_bg);
                            if (imageBArray != null) {
                                InputStream isBg = new ByteArrayInputStream(imageBArray);
                                // Store to disk cache
                                mCache.put(key_bg, isBg, mDecodeOpts);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure yields null, so nothing is shown and the listener is not called.
                ex.printStackTrace();
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(CacheableBitmapDrawable result) {
            super.onPostExecute(result);

            // Runs on the main thread. The listener still fires when the view has been collected.
            if (result != null) {
                ImageView iv = mImageViewRef.get();
                if (iv != null) {
                    iv.setImageDrawable(result);
                }

                if (mListener != null) {
                    mListener.onImageLoaded(result);
                }
            }
        }
    }
}
