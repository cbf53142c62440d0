/*
 * Shows a row of countStar tappable star images and keeps them filled up to a chosen rating. Each
 * star stores its rating (1 to countStar) as its tag and rating times 1000 as its view id. Both a
 * tap and setRating turn a rating into that id and pass it to setStarValue, which repaints the
 * whole row. A tap then reports the rating to the listener, after the repaint.
 */
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingView extends LinearLayout {

	/**
	 * Read by init and setStarValue; it must equal the number of stars built, because setStarValue
	 * looks each one up by id.
	 */
	private int countStar = 5;
	private OnRatingChangeListener onRatingChangeListener;

	public RatingView(final Context context) {
		super(context);
		init();
	}

	public RatingView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RatingView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addStart(countStar);
	}

	private void addStart(int count) {
		for (int i = 0; i < count; i++) {
			ImageView start = new ImageView(getContext());
			int ratingValue = i + 1;
			start.setTag(ratingValue);
			start.setId(ratingValue * 1000);
			// Zero width with weight 1 gives every star an equal share of the row's width.
			LayoutParams startParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			start.setLayoutParams(startParams);
			start.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			start.setImageResource(R.drawable.start_empty);
			this.addView(start);
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int ratingValue = (Integer) v.getTag();
						int id = RatingView.this
								.getViewIdFromRating(ratingValue);
						RatingView
								.this.setStarValue(id);
						RatingView
								.this.onRatingChangeListener
								.onStarClicked(ratingValue);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Set rating
	 */
	public void setRating(final int rating) {
		int id = this.getViewIdFromRating(rating);
		this.setStarValue(id);
	}

	private int getViewIdFromRating(final int rating) {
		return rating * 1000;
	}

	private void setStarValue(final int id) {
		for (int j = 0; j < countStar; j++) {
			int id_s = (j + 1) * 1000;
			ImageView start = (ImageView) this.findViewById(id_s);
			start.setImageResource(R.drawable.start_empty);
		}
		// Steps down from the given id in 1000s, so id 3000 fills the stars with ids 3000, 2000
		// and 1000; id 0 fills none and leaves every star empty.
		for (int i = id; i > 0; i -= 1000) {
			ImageView start = (ImageView) this.findViewById(i);
			start.setImageResource(R.drawable.start);
		}
	}

	public OnRatingChangeListener getOnRatingChangeListener() {
		return this.onRatingChangeListener;
	}

	public void setOnRatingChangeListener(final OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	public interface OnRatingChangeListener {
		public void onStarClicked(int rating);
	}
}
