/*
 * Shows an image from a URL in an ImageView subclass, using a shared bitmap cache. loadImage first
 * checks the memory cache synchronously. On a miss it clears the view and starts an AsyncTask on
 * the thread pool. The task tries the cache, then downloads over HTTPConnection, and either stores
 * the result in the cache or decodes it directly. The task's onPostExecute sets the drawable and
 * notifies the listener. Each view runs one task at a time, because a new load cancels the
 * previous one.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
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
public class NetworkedCacheableImageView extends CacheableImageView {

    private final BitmapLruCache mCache;
    private ImageUrlAsyncTask mCurrentTask;
    /**
     * Static, so it is shared by all instances and holds the application context from the most
     * recent constructor; the task uses it to get Resources when it decodes without the cache.
     */
    protected static Context mContext;

    public NetworkedCacheableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mCache = CacheManager.getBitmapCacheInstance(context);
        mContext = context.getApplicationContext();
    }



    /**
     * Returns true only for a synchronous memory-cache hit. False means a background load started,
     * and any result arrives later through the view and the listener. Cancelling the previous task
     * stops its onPostExecute from running, so a slow earlier URL cannot overwrite the newer
     * image.
     */
    public boolean loadImage(final String imageUrl, final boolean fullSize,
                             final OnImageLoadedListener listener, boolean isCacheEnable) {
        boolean loaded = false;
        BitmapDrawable wrapper = null;
        if(mCurrentTask != null)
        {
            mCurrentTask.cancel(true);
        }


        // With caching disabled, both the memory lookup here and the get/put in the task are
        // skipped, so every call downloads.
        if(isCacheEnable){
            wrapper = mCache.getFromMemoryCache(imageUrl);
        }

        if (wrapper != null) {
            setImageDrawable(wrapper);
            loaded = true;
        } else {
            // Clears the old image so that it is not shown while the new URL loads or after that
            // load fails.
            setImageDrawable(null);

            final BitmapFactory.Options decodeOpts;
            // Null options decode with the platform defaults; otherwise the bitmap is decoded with
            // DENSITY_HIGH (240 dpi) as its source density.
            if (fullSize) {
                decodeOpts = null;
            } else {
                decodeOpts = new BitmapFactory.Options();
                decodeOpts.inDensity = DisplayMetrics.DENSITY_HIGH;
            }

            mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts, listener, isCacheEnable);
            // THREAD_POOL_EXECUTOR lets several views download in parallel instead of queuing on
            // AsyncTask's serial default.
            mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { imageUrl });
        }

        return loaded;
    }

    public static interface OnImageLoadedListener {
        public void onImageLoaded(CacheableBitmapDrawable drawable);
    }

    // to prevent memory leaks of the activity
    private static class ImageUrlAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {

        /**
         * A weak reference lets the view be collected during a long download; doInBackground skips
         * all work once it is cleared.
         */
        private final WeakReference<ImageView> mImageViewRef;
        private final BitmapLruCache mCache;
        private final BitmapFactory.Options mDecodeOpts;
        private final OnImageLoadedListener mListener;
        private final boolean isCacheEnable;


        ImageUrlAsyncTask(final ImageView imageView, final BitmapLruCache cache,
                          final BitmapFactory.Options decodeOpts, final OnImageLoadedListener listener, final boolean cacheEnable) {
            mCache = cache;
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mListener = listener;
            mDecodeOpts = decodeOpts;
            isCacheEnable = cacheEnable;

        }

        @Override
        protected CacheableBitmapDrawable doInBackground(final String... url) {
            CacheableBitmapDrawable wrapper = null;
            try {

                if (mImageViewRef.get() == null) {
                    wrapper = null;
                } else {

                    final String imageUrl = url[0];
                  // The cache lookup may still return null, and that falls through to the network.
                  if(isCacheEnable){
                    wrapper = mCache.get(imageUrl, mDecodeOpts);
                  }
                    if (wrapper == null) {

                        final InputStream is;
                        final HTTPConnection httpConn = new HTTPConnection();
                        try {
                            is=httpConn.doGet(imageUrl).getInputStream();
                            if(isCacheEnable){
                                    // put reads the stream, so the connection must stay open until
                                    // it returns; the finally block closes it afterwards.
                                    wrapper = mCache.put(imageUrl, is, mDecodeOpts);
                            } else {
                                // decodeStream returns null for data it cannot decode, which
                                // leaves wrapper null and the view blank.
                                final Bitmap bitmap = BitmapFactory.decodeStream(is, null, mDecodeOpts);
                                if (bitmap != null) {
                                    wrapper = new CacheableBitmapDrawable(imageUrl, mContext.getResources(), bitmap, RecyclePolicy.PRE_HONEYCOMB_ONLY);
                                }
                            }
                        } finally {
                            // Closed only after put or the decode has read the stream.
                            httpConn.closeGetConnection();
                        }



                    }



                }
            } catch (Exception e) {
                // Any failure in lookup, download or decode ends as null, so onPostExecute does
                // nothing and the listener never learns of the failure.
                wrapper = null;
            }

            return wrapper;
        }

        @Override
        protected void onPostExecute(final CacheableBitmapDrawable result) {
            super.onPostExecute(result);

            final ImageView imageView = mImageViewRef.get();
            // The listener still gets the drawable when the view has been collected.
            if (result != null) {
                if (imageView != null) {
                    imageView.setImageDrawable(result);
                }
                if (mListener != null) {
                    mListener.onImageLoaded(result);
                }
            }
        }
    }




}
