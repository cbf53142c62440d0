package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that takes over a touch only for a vertical drag, so horizontal children (pagers,
 * galleries, maps) keep their sideways swipes.
 */
public class InterceptedScrollView extends ScrollView {

    private float downX;
    private float downY;

    public InterceptedScrollView(Context context) {
        super(context);
    }

    public InterceptedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY))
                    return false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
