package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round, ringed image of a booking, course or voucher item.
 */
public class CircularImageView extends RoundedImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        loadImage(url, true);
    }
}
