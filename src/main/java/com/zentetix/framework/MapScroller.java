package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A workaround to use maps in a ScrollView layout.
 *
 */
public final class MapScroller extends InterceptedScrollView {

    //region Fields
    //View representing the map.
    private View mapView;
    //endregion

    //region Setup
    public void setMapView(View mv) {
        mapView = mv;
    }

    public MapScroller(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
    //endregion

    //region Touch handling
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't intercept touches on the map.
        if (mapView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        else if (inRegion(ev.getRawX(), ev.getRawY(), mapView)) {
            return false;
        }
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private boolean inRegion(float x, float y, View v) {
        int[] mCoordBuffer = new int[]{0, 0};

        v.getLocationOnScreen(mCoordBuffer);
        setSmoothScrollingEnabled(true);

        return   mCoordBuffer[0] + v.getWidth() > x
              && mCoordBuffer[1] + v.getHeight() > y
              && mCoordBuffer[0] < x
              && mCoordBuffer[1] < y;
    }
    //endregion
}
