/*
 * A plain LinearLayout with the two standard view constructors, so it can be created in code or
 * inflated from XML; it adds no behaviour.
 */
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of tab indicators of a screen.
 */
public class DynamicTabView extends LinearLayout {

    public DynamicTabView(Context context) {
        super(context);
    }

    public DynamicTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
