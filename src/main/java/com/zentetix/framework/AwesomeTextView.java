package com.zentetix.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shows one glyph of the icon font (webFont.ttf), given as its hex code point,
 * e.g. "f054", or as the settings key holding the code.
 */
public class AwesomeTextView extends TextView {

    public AwesomeTextView(Context context) {
        super(context);
    }

    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hook for subclasses that set themselves up (SpinnerView). The constructors do not call it.
     */
    public void init() {
    }

    public void setIcon(String iconCode) {
        setTypeface(FontManager.getInstance(getContext()).getFont("webFont.ttf"));
        setText(getGlyph(iconCode));
    }

    public void setIconByKey(String settingsKey) {
        setIcon(IPConstants.getKeySafely(settingsKey));
    }

    public void setIconColor(int color) {
        setTextColor(color);
    }

    /**
     * Without a valid color under the key the glyph keeps its color.
     */
    public void setIconColorByKey(String settingsKey) {
        setIconColor(ColorParser.parseColor(IPConstants.getKeySafely(settingsKey), getCurrentTextColor()));
    }

    /**
     * With pressedState the glyph is drawn at half opacity while pressed.
     */
    public void setIconColorByKey(String settingsKey, boolean pressedState) {
        int color = ColorParser.parseColor(IPConstants.getKeySafely(settingsKey), getCurrentTextColor());
        if (!pressedState) {
            setIconColor(color);
            return;
        }
        int pressed = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
        setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
                new int[] { pressed, color }));
    }

    /**
     * Size in sp.
     */
    public void setIconSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The character of a hex code point; a value that is no hex code is first read as a settings
     * key, and is shown as it is when that gives nothing either.
     */
    static String getGlyph(String iconCode) {
        if (iconCode == null)
            return "";
        String code = iconCode.trim();
        if (!code.matches("[0-9a-fA-F]{4,5}")) {
            String fromSettings = IPConstants.getKeySafely(code).trim();
            if (!fromSettings.matches("[0-9a-fA-F]{4,5}"))
                return iconCode;
            code = fromSettings;
        }
        return new String(Character.toChars(Integer.parseInt(code, 16)));
    }
}
