/*
 * A TextView marquee scrolls only while the view counts as focused. So every constructor sets up a
 * single-line endless marquee, and the view reports focus as always held so the text keeps running
 * whatever the real focus is.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text view whose marquee keeps running: it always reports itself focused.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        keepScrolling();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepScrolling();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        keepScrolling();
    }

    private void keepScrolling() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus losses are not passed on, so losing focus can't stop the marquee; gains still
        // reach TextView.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The same for window focus: only a gain is passed on, so a dialog or another window on
        // top doesn't stop the scrolling.
        if (hasWindowFocus)
            super.onWindowFocusChanged(hasWindowFocus);
    }
}
