/*
 * Loads a booking item's picture into a CircularImageView in the background and frames it with a
 * border whose color shows the booking state. doInBackground takes the URL from the view's tag. It
 * serves the image from the shared LruCache when caching is enabled, and otherwise downloads and
 * caches it. onPostExecute, on the UI thread, shows the bitmap unscaled and sizes the view to a
 * square of the bitmap's height, aligned left and vertically centred. It colors the border from an
 * explicit color, the status string or configurable settings.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.RelativeLayout;

public class LoadImageForBooking extends AsyncTask<CircularImageView, Void, Bitmap> implements IView , IV2JSONKeys {


	private Context mContext;
	private CircularImageView imageView = null;
	private String url;
	private Bitmap bitmap;
	private BitmapDrawable result;
	private RelativeLayout.LayoutParams contentParams;
	private LruCache<String, Bitmap> mLruCache;
	private int border = 0;
	/**
	 * Defaults to white but is read only when a color constructor sets isColor.
	 */
	private int color = Color.WHITE;
	private String  status = "";
    private boolean isColor = false;
    private boolean cacheEnabled = false;


	public LoadImageForBooking(Context ctx) {
		mContext = ctx;
	}
    public LoadImageForBooking(Context ctx,int border,int color) {
        mContext = ctx;
        this.border = (int)Utils.getDensity(mContext)*border;
        this.color = color;
        this.isColor = true;
    }
    public LoadImageForBooking(Context ctx,int border,String status) {
        mContext = ctx;
        this.border = (int)Utils.getDensity(mContext)*border;
        this.status = status;
        this.isColor = false;
    }
    /**
     * Only this constructor enables caching and sets mLruCache, which both cache helpers need.
     */
    public LoadImageForBooking(Context ctx,int border,String status ,boolean cacheEnabled) {
        mContext = ctx;
        this.border = (int)Utils.getDensity(mContext)*border;
        this.status = status;
        this.cacheEnabled  = cacheEnabled;
        this.mLruCache = CacheManager.getLruCacheInstance(ctx);
    }


	@Override
	protected Bitmap doInBackground(CircularImageView... imageViews) {
		imageView = imageViews[0];
        // Layout params of any other type leave contentParams null, and onPostExecute then skips
        // resizing and alignment.
        if(imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            contentParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        }
		try {
			url = (String) imageView.getTag();
			if(cacheEnabled){
				bitmap = getBitmapFromMemCache(url);
			}
			// Reached on a cache miss or with caching off, and a null download is not cached.
			if (bitmap == null) {
				bitmap = ImageUtils.downloadBitmap(url);
				if(cacheEnabled &&  bitmap != null){
					addBitmapToMemoryCache(url,bitmap);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null after any exception, in which case onPostExecute changes nothing on the view.
		return bitmap;
	}

	protected void onPostExecute(Bitmap bitmapResult) {
		try {
			if (bitmapResult != null) {
                imageView.setImageBitmap(bitmapResult);
				// The bitmap's height sets both dimensions, so a 120 px tall image makes a 120x120
				// view whatever its width.
				int radius= bitmapResult.getHeight();
				if(contentParams != null) {
					contentParams.width = radius;
					contentParams.height = radius;
					contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
					contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				imageView.setBorderWidth(border);
                // An explicit non-zero color wins. With isColor false, an empty status falls
                // through to gray.
                if(isColor && Utils.isEmpty(status) && this.color != 0){
                    imageView.setBorderColor(this.color);
                }else if(!isColor && Utils.isNotEmpty(status)){
                    // Status values are matched exactly after trimming, so "Booked" gets the gray
                    // default.
                    if(status.trim().equals("booked")){
						int color = Color.GREEN;
						if(IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && IPConstants.getKeySafely("app_std_booking_available_item_color") != null){
							color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booking_available_item_color"));
						}
                        imageView.setBorderColor(color);
                    }else if (status.trim().equals("enqueued")){
                        // Orange is the built-in queue color, replaced by the app setting when
                        // that key has a value.
                        int color = ColorParser.parseColor("#f09f1f");
						if(IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && IPConstants.getKeySafely("app_std_booking_queue_item_color") != null){
							color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booking_queue_item_color"));
						}
                        imageView.setBorderColor(color);
                    }else{
                        int color= Color.GRAY;
                        imageView.setBorderColor(color);
                    }
                }else{
                    int color= Color.GRAY;
                    imageView.setBorderColor(color);
                }
				// Params are reapplied so the new size and alignment rules take effect.
				if(contentParams != null) {
					imageView.setLayoutParams(contentParams);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}



	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		String buildkey = CacheManager.keyBuilder(key);
		// Keeps the first bitmap cached under a key, and later puts for the same URL are ignored.
		if (getBitmapFromMemCache(key) == null && Utils.isNotEmpty(buildkey) && bitmap != null) {
			mLruCache.put(buildkey, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// The URL goes through CacheManager.keyBuilder, and an empty key is treated as a miss
		// without touching the cache.
		key = CacheManager.keyBuilder(key);
		if (Utils.isNotEmpty(key)) {
			return mLruCache.get(key);
		}
		return null;
	}


}
