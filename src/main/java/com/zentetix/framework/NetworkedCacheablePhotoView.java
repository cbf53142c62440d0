/*
 * Does the same URL loading as the networked image view, but for a photo view that always uses the
 * shared bitmap cache. After each background task completes, it also raises a static flag,
 * isImageLoaded. loadImage tries the memory cache synchronously. On a miss it cancels any running
 * task and starts one that tries the cache, downloads on a miss, and stores the download in the
 * cache. onPostExecute sets the drawable and notifies the listener.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 *
 * The basic assumption is that this class only uses CacheableBitmapDrawables
 * other classes should consider this when handling cacheable bitmaps
 *
 */
public class NetworkedCacheablePhotoView extends CacheablePhotoView {

    private final BitmapLruCache mCache;
    private ImageUrlAsyncTask mCurrentTask;
    /**
     * Static, so it is shared by all instances and holds the application context from the most
     * recent constructor.
     */
    protected static Context mContext;
    /**
     * Shared by all instances. Every completed task sets it to true, and only setImageLoaded in
     * this class sets it back to false.
     */
    public static boolean isImageLoaded=false;

    public NetworkedCacheablePhotoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mCache = CacheManager.getBitmapCacheInstance(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Returns true only on a synchronous memory-cache hit. There is no cache switch here, so
     * lookups and stores always go through mCache.
     */
    public boolean loadImage(final String imageUrl, final boolean fullSize,
                             final OnImageLoadedListener listener) {
        boolean loaded = false;

        if(mCurrentTask != null)
        {
            mCurrentTask.cancel(true);
        }
        final BitmapDrawable wrapper = mCache.getFromMemoryCache(imageUrl);

        if (wrapper != null) {
            setImageDrawable(wrapper);
            loaded = true;
        } else {
            setImageDrawable(null);

            final BitmapFactory.Options decodeOpts;
            if (fullSize) {
                decodeOpts = null;
            } else {
                decodeOpts = new BitmapFactory.Options();
                // Decodes with DENSITY_HIGH (240 dpi) as the source density; null options for full
                // size decode with the platform defaults.
                decodeOpts.inDensity = DisplayMetrics.DENSITY_HIGH;
            }

            mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts, listener);
            mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { imageUrl });
        }

        return loaded;
    }

    public static interface OnImageLoadedListener {
        public void onImageLoaded(CacheableBitmapDrawable drawable);
    }

    public static boolean isImageLoaded() {
        return isImageLoaded;
    }


    public static void setImageLoaded(boolean isImageLoaded) {
        NetworkedCacheablePhotoView.isImageLoaded = isImageLoaded;
    }

    // to prevent memory leaks of the activity
    private static class ImageUrlAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {

        private final WeakReference<ImageView> mImageViewRef;
        private final BitmapLruCache mCache;
        private final BitmapFactory.Options mDecodeOpts;
        private final OnImageLoadedListener mListener;

        ImageUrlAsyncTask(final ImageView imageView, final BitmapLruCache cache,
                          final BitmapFactory.Options decodeOpts, final OnImageLoadedListener listener) {
            mCache = cache;
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mListener = listener;
            mDecodeOpts = decodeOpts;


        }

        @Override
        protected CacheableBitmapDrawable doInBackground(final String... url) {
            CacheableBitmapDrawable wrapper = null;

            try {
                if (mImageViewRef.get() == null) {
                    wrapper = null;
                } else {
                    final String imageUrl = url[0];
                    // This lookup may return null, and that leads to a download.
                    wrapper = mCache.get(imageUrl, mDecodeOpts);

                    if (wrapper == null) {

                           final InputStream is;
                           final HTTPConnection httpConn = new HTTPConnection();
                           try {
                               is= httpConn.doGet(imageUrl).getInputStream();
                               // put consumes the open stream before the finally block closes the
                               // connection; the drawable it returns is what the view shows.
                               wrapper = mCache.put(imageUrl, is, mDecodeOpts);
                           } finally {
                               httpConn.closeGetConnection();
                           }


                    }
                }
            } catch (Exception e) {
                // Any exception ends as null, so neither the view nor the listener changes,
                // although the flag below is still set.
                wrapper = null;
            }

            return wrapper;
        }

        @Override
        protected void onPostExecute(final CacheableBitmapDrawable result) {
            super.onPostExecute(result);
            final ImageView imageView = mImageViewRef.get();
            if (result != null) {
                if (imageView != null) {
                    imageView.setImageDrawable(result);
                }

                if (mListener != null) {
                    mListener.onImageLoaded(result);
                }
            }
            // This runs even when the result is null, so the flag means a task finished, not that
            // an image appeared. It does not run for cancelled tasks.
            setImageLoaded(true);
        }
    }



}
