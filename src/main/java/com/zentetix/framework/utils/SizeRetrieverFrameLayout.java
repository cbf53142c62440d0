package com.zentetix.framework.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that tells its listener its size whenever it changes.
 */
public class SizeRetrieverFrameLayout extends FrameLayout {

    public interface OnSizeRetrievedListener {
        void onSizeRetrieved(int width, int height);
    }

    private OnSizeRetrievedListener onSizeRetrievedListener;

    public SizeRetrieverFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeRetrievedListener(OnSizeRetrievedListener listener) {
        onSizeRetrievedListener = listener;
    }

    public void removeOnSizeRetrievedListener() {
        onSizeRetrievedListener = null;
    }

    /** Told after the layout pass that changed the size, so that the listener may lay out again. */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                if (onSizeRetrievedListener != null)
                    onSizeRetrievedListener.onSizeRetrieved(w, h);
            }
        });
    }
}
