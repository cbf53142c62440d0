package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose backgrounds come from the app settings.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Normal color from "app_std_btn_color_&lt;name&gt;" (light gray when unset), a darker shade
     * while pressed.
     *
     * @param rounded    rounded corners
     * @param withBorder a thin border in the pressed shade
     */
    public void setBackgroundStateColors(String name, boolean rounded, boolean withBorder) {
        int color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_btn_color_" + name), Color.LTGRAY);
        int pressed = darker(color);

        float density = getResources().getDisplayMetrics().density;
        float radius = rounded ? 4 * density : 0;
        int border = withBorder ? Math.max(1, Math.round(density)) : 0;

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed },
                CustomGradientDrawable.getShapedDrawable(radius, pressed, pressed, border, null));
        states.addState(new int[0], CustomGradientDrawable.getShapedDrawable(radius, color, pressed, border, null));
        setBackgroundDrawable(states);
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f),
                (int) (Color.blue(color) * 0.8f));
    }
}
