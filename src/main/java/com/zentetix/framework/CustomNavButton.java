package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Navigation bar button drawn as a glyph of the icon font (e.g. "f053" back, "f036" menu), or as
 * plain text.
 */
public class CustomNavButton extends TextView {

    public CustomNavButton(Context context) {
        super(context);
    }

    public CustomNavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(String iconCode) {
        setTypeface(FontManager.getInstance(getContext()).getFont("webFont.ttf"));
        setText(AwesomeTextView.getGlyph(iconCode));
    }
}
