/*
 * ViewPager whose touch handling can be switched off. Programmatic page changes through
 * setCurrentItem still work while swiping is off.
 */
package com.zentetix.framework.social;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the share sheet whose swiping can be turned off. It starts disabled.
 */
public class ShareViewPager extends ViewPager {

    /**
     * Defaults to false, so swiping stays off until setScrollingEnabled(true).
     */
    private boolean scrollingEnabled;

    public ShareViewPager(Context context) {
        super(context);
    }

    public ShareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, super is never called, so the pager never claims a touch gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
