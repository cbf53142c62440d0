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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeRetrievedListener != null)
            onSizeRetrievedListener.onSizeRetrieved(w, h);
    }
}
