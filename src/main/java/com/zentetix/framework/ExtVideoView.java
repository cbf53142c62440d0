/*
 * Extends VideoView to call a StateListener when start or pause is called and when playback
 * completes, and to replace measurement with a fixed size. The completion listener is installed in
 * the constructor, so setting another completion listener afterwards would replace it and stop
 * onFinish.
 */
package com.zentetix.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports play, pause and end, and whose size can be forced (e.g. 1x1 while an
 * ad plays).
 */
public class ExtVideoView extends VideoView {

    public interface StateListener {
        void onPause();

        void onPlay();

        void onFinish();
    }

    private StateListener stateListener;
    private int forcedWidth;
    private int forcedHeight;

    public ExtVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (stateListener != null)
                    stateListener.onFinish();
            }
        });
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDimensions(int width, int height) {
        forcedWidth = width;
        forcedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both forced sizes must be positive; setDimensions(0, 0) returns to VideoView's own
        // measuring.
        if (forcedWidth > 0 && forcedHeight > 0)
            setMeasuredDimension(forcedWidth, forcedHeight);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void start() {
        super.start();
        // onPlay and onPause fire after the super call on every call of start or pause, whether or
        // not the player's state actually changed.
        if (stateListener != null)
            stateListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (stateListener != null)
            stateListener.onPause();
    }
}
