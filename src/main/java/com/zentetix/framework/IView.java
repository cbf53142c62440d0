package com.zentetix.framework;

import android.widget.ImageView;

/**
 * View constants shared by the classes that render app content (views and the tasks that fill them).
 */
public interface IView {
    ImageView.ScaleType SCALE_CENTER_CROP = ImageView.ScaleType.CENTER_CROP;
}
