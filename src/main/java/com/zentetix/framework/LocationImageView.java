package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Image plus caption view. The caption font, size and color come from app settings when those keys
 * exist.
 */
public class LocationImageView extends LinearLayout {
	/**
	 * This is static, so it holds only the application context. ImageUrlAsyncTask
	 * reads resources from it on its uncached path.
	 */
	private static Context mContext;
	private LazyImageView livLocation;
	private TextView tvLocation;
	private final BitmapLruCache mCache;
	private ImageUrlAsyncTask mCurrentTask;

	public LocationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		LayoutInflater.from(context).inflate(
				R.layout.location_image_view,
				this, true);
		mCache = CacheManager.getBitmapCacheInstance(mContext);
		findViewsById();
	}

	public LocationImageView(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		LayoutInflater.from(context).inflate(
				R.layout.location_image_view,
				this, true);
		mCache = CacheManager.getBitmapCacheInstance(mContext);
		findViewsById();
	}

	private void findViewsById() {
		livLocation = (LazyImageView) findViewById(R.id.livLcoation);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		if (IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_font")) {
			Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_location_image_view_location_text_font"));
			tvLocation.setTypeface(tvTitleTypeface);
		}
		if (IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_size")) {
			// The size setting must be numeric. Otherwise Float.valueOf throws during
			// construction. setTextSize(float) treats the value as sp.
			Float size = Float.valueOf(
					IPConstants.getKeySafely("app_std_location_image_view_location_text_size"));
			tvLocation.setTextSize(size);
		}
		if (IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_color")) {
			tvLocation.setTextColor(
					ColorParser.parseColor(
							IPConstants.getKeySafely("app_std_location_image_view_location_text_color")));
		}

	}

	public void setLocationName(String locationName) {
		// A null or empty name keeps the current caption.
		if (Utils.isNotEmpty(locationName)) {
			tvLocation.setText(locationName);
		}
	}

	/**
	 * Returns true only on a synchronous memory-cache hit. Otherwise it returns false, and the
	 * image arrives later through the listener.
	 */
	@SuppressLint("InlinedApi")
	public boolean loadImage(final String url,
							   final boolean fullSize,
							   final OnImageLoadedListener listener,
							   final boolean isCacheEnabled) {

		boolean retValue = false;
		BitmapFactory.Options decodeOpts=null;
		if (mCurrentTask != null) {
			// Cancelling the previous task means its onPostExecute never runs, so an older, slower
			// download cannot overwrite the newer image.
			mCurrentTask.cancel(true);
		}

		// Let's try to get the Bitmap from our cache synchronously
		BitmapDrawable wrapper = null;
		if (isCacheEnabled) {
			wrapper = mCache.getFromMemoryCache(url);
		}
		if (wrapper != null) {
			// We have the Bitmap, so all we need to do is assign it
			retValue = true;
			livLocation.setImageDrawable(wrapper);
		} else {
			// Bitmap not retrieved from cache, need to call AsyncTask to get the Bitmap
			livLocation.setImageDrawable(null);
			if(!fullSize) {
				decodeOpts = new BitmapFactory.Options();
				// Reduced loads tag the decode with an xhdpi source density. Full-size loads pass
				// null options.
				decodeOpts.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}
			mCurrentTask = new ImageUrlAsyncTask(livLocation, mCache, decodeOpts, listener, isCacheEnabled);
			//THREAD_POOL_EXECUTOR in order to run concurrent on all threads
			mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		return retValue;
	}

	// BEGIN INTERFACES
	public interface OnImageLoadedListener {
		void onImageLoaded(BitmapDrawable drawable);
	}
	// END INTERFACES


	// BEGIN ASYNC TASKS
	private static class ImageUrlAsyncTask extends AsyncTask<String, Void, BitmapDrawable> {

		private final BitmapLruCache mCache;
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final BitmapFactory.Options mDecodeOpts;
		private final boolean isCacheEnable;

		ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache, BitmapFactory.Options decodeOpts,
						  OnImageLoadedListener listener, boolean cacheEnable) {
			super();
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			mDecodeOpts = decodeOpts;
			isCacheEnable = cacheEnable;
		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			try {
				// The download is skipped entirely if the view has already been collected.
				if (mImageViewRef.get() == null) {
					return null;
				}

				final String url = params[0];
				BitmapDrawable retValue = null;
				// Check for Bitmap in cache
				if (isCacheEnable) {
					 retValue = mCache.get(url, mDecodeOpts);
				}
				// If we have it, return it to onPostExecute. If not, download
				// it.
				if (retValue != null) {
					return retValue;
				} else {
					if (isCacheEnable) {
						HTTPConnection conn = new HTTPConnection();
						InputStream inputStream = conn.doGet(url).getInputStream();

						// Now that we have downloaded the Bitmap, put it in the cache
						retValue = mCache.put(url, inputStream, mDecodeOpts);
						return retValue;
					} else {
						// A null download still produces a non-null, empty drawable, so it is
						// assigned and the listener fires.
						retValue = new BitmapDrawable(mContext.getApplicationContext().getResources(), ImageUtils.downloadBitmap(url));
					}
					return retValue;
				}
			} catch (Exception e) {
				// Any failure returns null. The view stays cleared and the listener is not called.
				return null;
			}


		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			super.onPostExecute(result);
			// Assign Bitmap to ImageView
			final ImageView iv = mImageViewRef.get();
			if (result != null) {
				if (iv != null) {
					iv.setImageDrawable(result);
				}

				// Notify listener
				if (mListener != null) {
					mListener.onImageLoaded(result);
				}
			}
		}

	}
	// END ASYNC TASKS
}
