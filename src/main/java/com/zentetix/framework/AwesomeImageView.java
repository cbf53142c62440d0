package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for menu backgrounds and icons, which the styler tints with a color filter.
 */
public class AwesomeImageView extends ImageView {

    public AwesomeImageView(Context context) {
        super(context);
    }

    public AwesomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
