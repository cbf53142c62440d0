/*
 * Adds pinch zoom to CacheableImageView. The first scale step of a gesture copies the current
 * image matrix, remembers the scale type in use and switches to MATRIX. Each step then post-scales
 * that matrix around the fingers' focus point. Setting a new drawable restores the remembered
 * scale type, so the next image fits as before.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * CacheableImageView for photos: the image can be zoomed with two fingers. A new image starts
 * again with the view's own scale type.
 */
public class CacheablePhotoView extends CacheableImageView {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Scale type in use before zooming began. It is null while not zoomed, so setImageDrawable
	 * restores it only once.
	 */
	private ScaleType mBaseScaleType;

	public CacheablePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getScaleType() != ScaleType.MATRIX) {
					mBaseScaleType = getScaleType();
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mBaseScaleType != null) {
			setScaleType(mBaseScaleType);
			mBaseScaleType = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// A touch is consumed while a pinch is in progress; otherwise the normal view handling
		// decides.
		return mScaleDetector.isInProgress() || super.onTouchEvent(event);
	}
}
