package com.zentetix.framework.canttouchthis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that swallows every touch its children leave, so the views under it (behind an overlay,
 * a panel or the side menu) cannot be touched. Its children still get their own touches.
 */
public class CantTouchThisLinearLayout extends LinearLayout {

    private CantTouchThisListener onTouchThisListener;

    public CantTouchThisLinearLayout(Context context) {
        super(context);
    }

    public CantTouchThisLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CantTouchThisLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchThisListener(CantTouchThisListener listener) {
        onTouchThisListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && onTouchThisListener != null)
            onTouchThisListener.onTouchThis();
        return true;
    }
}
