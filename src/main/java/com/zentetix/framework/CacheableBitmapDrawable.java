package com.zentetix.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap held by BitmapLruCache under its URL. It counts the views that display it and knows
 * whether the memory cache still holds it; once neither is the case its bitmap is recycled, if the
 * cache's RecyclePolicy allows recycling.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {

	private final String mUrl;
	private final RecyclePolicy mRecyclePolicy;
	private int mDisplayingCount = 0;
	private boolean mCached = false;

	CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap, RecyclePolicy recyclePolicy) {
		super(resources, bitmap);
		mUrl = url;
		mRecyclePolicy = recyclePolicy;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Called by CacheableImageView when a view starts (true) or stops (false) displaying it.
	 */
	public synchronized void setBeingUsed(boolean beingUsed) {
		mDisplayingCount += beingUsed ? 1 : -1;
		checkState();
	}

	synchronized void setCached(boolean cached) {
		mCached = cached;
		checkState();
	}

	private void checkState() {
		Bitmap bitmap = getBitmap();
		if (mDisplayingCount <= 0 && !mCached && mRecyclePolicy.canRecycle()
				&& bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
