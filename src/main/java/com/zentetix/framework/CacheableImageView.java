package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells each CacheableBitmapDrawable it shows when it starts and stops showing it,
 * so the cache knows which bitmaps are still on screen.
 */
public class CacheableImageView extends ImageView {

	public CacheableImageView(Context context) {
		super(context);
	}

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CacheableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		if (drawable != previous) {
			if (drawable instanceof CacheableBitmapDrawable) {
				((CacheableBitmapDrawable) drawable).setBeingUsed(true);
			}
			if (previous instanceof CacheableBitmapDrawable) {
				((CacheableBitmapDrawable) previous).setBeingUsed(false);
			}
		}
	}
}
