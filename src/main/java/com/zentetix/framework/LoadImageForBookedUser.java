/*
 * Loads a booked user's picture into a CircularImageView in the background, then scales it and
 * colors its border by gender. doInBackground takes the URL from the view's tag. When caching is
 * on it reads the shared LruCache first; otherwise, or on a miss, it downloads the image (through
 * a separate Facebook helper when that flag is set) and caches the result. onPostExecute, on the
 * UI thread, shrinks the bitmap to fit inside the border and centres the view in its
 * RelativeLayout parent. It picks the border color from an explicit color, a status code or
 * configurable settings.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.RelativeLayout;

public class LoadImageForBookedUser extends AsyncTask<CircularImageView, Void, Bitmap> implements IView , IV2JSONKeys {


	private Context mContext;
	private CircularImageView imageView = null;
	private String url;
	private Bitmap bitmap;
	private BitmapDrawable result;
	private RelativeLayout.LayoutParams contentParams;
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * Border width in pixels is the given value times the display density. The cast truncates the
	 * density first, so density 2.0 and border 3 give 6, while density 1.5 and border 3 give 3.
	 */
	private int border = 0;
	/**
	 * Zero stands for no explicit color, and onPostExecute then falls back to gray.
	 */
	private int color = 0;
	private String  status = "";
    private boolean isColor = false;
    private boolean cacheEnabled = false;
    private boolean faceBook = false;


	/**
	 * Leaves border at 0, status empty and caching off, so the picture gets a zero-width gray
	 * border.
	 */
	public LoadImageForBookedUser(Context ctx) {
		mContext = ctx;
	}
    public LoadImageForBookedUser(Context ctx,int border,int color) {
        mContext = ctx;
        this.border = (int)Utils.getDensity(mContext)*border;
        this.color = color;
        this.isColor = true;
    }
    public LoadImageForBookedUser(Context ctx,int border,String status) {
        mContext = ctx;
        this.border = (int)Utils.getDensity(mContext)*border;
        this.status = status;
        this.isColor = false;
    }
    /**
     * Caching needs this constructor or the five-argument one, the only ones that set mLruCache,
     * which both cache helpers dereference.
     */
    public LoadImageForBookedUser(Context ctx,int border,String status ,boolean cacheEnabled) {
        mContext = ctx;
        this.border = (int)Utils.getDensity(mContext)*border;
        this.status = status;
        this.isColor = false;
        this.cacheEnabled  = cacheEnabled;
        this.mLruCache = CacheManager.getLruCacheInstance(ctx);
    }
	public LoadImageForBookedUser(Context ctx,int border,String status ,boolean cacheEnabled , boolean faceBook) {
		mContext = ctx;
		this.border = (int) Utils.getDensity(mContext) * border;
		this.status = status;
		this.isColor = false;
		this.cacheEnabled = cacheEnabled;
		this.faceBook = faceBook;
		this.mLruCache = CacheManager.getLruCacheInstance(ctx);
	}

	@Override
	protected Bitmap doInBackground(CircularImageView... imageViews) {
		imageView = imageViews[0];
        // The view's layout params must be RelativeLayout.LayoutParams. They are kept so
        // onPostExecute can add a centring rule and reapply them.
        contentParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		try {
			url = (String) imageView.getTag();
			if(cacheEnabled){
				bitmap = getBitmapFromMemCache(url);
			}
			// bitmap is still null here on a cache miss or when caching is off, so both cases
			// download.
			if (bitmap == null) {
				if(faceBook){
					bitmap = ImageUtils.downloadBitmapForFb(url);
				}else {
					bitmap = ImageUtils.downloadBitmap(url);
				}
				// A failed download leaves null, which is never cached, so a later task with the
				// same URL downloads again.
				if(cacheEnabled &&  bitmap != null){
					addBitmapToMemoryCache(url,bitmap);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null if anything threw, and onPostExecute then only clears the background.
		return bitmap;
	}

	protected void onPostExecute(Bitmap bitmapResult) {
		if (bitmapResult != null) {
			try {
                // The bitmap is scaled to the view's size minus the border on both sides, so a
                // 100x100 px view with a 4 px border gets a 92x92 bitmap.
                int boraderPad= 2 * border;
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmapResult, Math.round(imageView.getWidth()) - boraderPad , Math.round(imageView.getHeight()) - boraderPad, true);
				imageView.setImageBitmap(bitmap);
                imageView.setBorderWidth(border);
                contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Explicit-color mode applies only when a non-zero color was given. Status is
                // empty in that mode, so the status branch below is skipped.
                if(isColor && Utils.isEmpty(status) && this.color != 0){
                    imageView.setBorderColor(this.color);
                }
                if(!isColor && Utils.isNotEmpty(status)){
                    // A status of "f" in any case, or a URL containing "female", picks the female
                    // color. The male test is a case-sensitive prefix, so "M" falls to the
                    // transparent branch.
                    if(status.trim().equalsIgnoreCase("f") || url.contains("female")){
						int color = Color.MAGENTA;
						// The app setting replaces the default only when the key exists and has a
						// value.
						if(IPConstants.app_settings.containsKey("app_std_booked_female_user_color") && IPConstants.getKeySafely("app_std_booked_female_user_color") != null){
							color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booked_female_user_color"));
						}
                        imageView.setBorderColor(color);
                    }else if (status.trim().startsWith("m")){
						int color = Color.BLUE;
						if(IPConstants.app_settings.containsKey("app_std_booked_male_user_color") && IPConstants.getKeySafely("app_std_booked_male_user_color") != null){
							color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booked_male_user_color"));
						}
						imageView.setBorderColor(color);
                    }else{
						int color = Color.TRANSPARENT;
                        imageView.setBorderColor(color);
                    }
                }else if(!isColor || this.color == 0){
					int color = Color.GRAY;
                    imageView.setBorderColor(color);
                }
				imageView.setLayoutParams(contentParams);
			} catch (Exception e) {
                e.printStackTrace();
			}
		} else {
			// A failed load leaves whatever image the view already shows and only clears its
			// background.
			imageView.setBackgroundColor(Color.TRANSPARENT);
		}
	}



	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		String buildkey = CacheManager.keyBuilder(key);
		// Stores only when the key is not cached yet, so the first bitmap stored for a URL stays
		// until the LRU evicts it.
		if (getBitmapFromMemCache(key) == null && Utils.isNotEmpty(buildkey) && bitmap != null) {
			mLruCache.put(buildkey, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// The raw URL is mapped through CacheManager.keyBuilder, and an empty result counts as a
		// miss.
		key = CacheManager.keyBuilder(key);
		if (Utils.isNotEmpty(key)) {
			return mLruCache.get(key);
		}
		return null;
	}


}
