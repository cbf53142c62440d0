package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One link row of a detail page (share, call, email, web, favorites, directions, section links,
 * ...): an icon-font glyph, a label and a disclosure arrow, styled from the detail box settings.
 * The whole row takes the click; its children never do.
 */
public class ClickableLayout extends LinearLayout {

    private final AwesomeTextView icon;
    private final TextView label;
    private final float density;

    /**
     * @param type what the row does ("share", "call", ...); kept as the view's tag
     */
    public ClickableLayout(Context context, String type) {
        super(context);
        setTag(type);
        density = getResources().getDisplayMetrics().density;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        setPadding(dp(10), dp(6), dp(10), dp(6));
        setClickable(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int textColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_text_color"), Color.BLACK);
        int iconColor = ColorParser.parseColor(IPConstants.getKeySafely("detail_view_label_color"), Color.GRAY);

        icon = new AwesomeTextView(context);
        icon.setLayoutParams(new LayoutParams(dp(32), LayoutParams.WRAP_CONTENT));
        icon.setGravity(Gravity.CENTER);
        icon.setIconSize(18);
        icon.setIconColor(iconColor);
        addView(icon);

        label = new TextView(context);
        label.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        label.setPadding(dp(8), 0, dp(8), 0);
        label.setTextColor(textColor);
        label.setTypeface(FontManager.getInstance(context).getFont(IPConstants.getKeySafely("app_std_text_box_font_android")));
        try {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(IPConstants.getKeySafely("app_std_text_box_size")));
        } catch (NumberFormatException e) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        addView(label);

        AwesomeTextView disclosure = new AwesomeTextView(context);
        disclosure.setIcon("f054");
        disclosure.setIconSize(12);
        disclosure.setIconColor(iconColor);
        addView(disclosure);

        setBackgroundDrawable(states(0));
    }

    public void setTexts(String iconCode, String text) {
        icon.setIcon(iconCode);
        label.setText(text);
    }

    public void setTexts(String iconCode, int textResId) {
        setTexts(iconCode, getContext().getString(textResId));
    }

    /**
     * Style of a link to a location: a rounded box of its own in the detail box colors.
     */
    public void setBackgroundDrawablesLocation() {
        float radius;
        try {
            radius = Float.parseFloat(IPConstants.getKeySafely("app_std_border_radius")) * density;
        } catch (NumberFormatException e) {
            radius = 4 * density;
        }
        setBackgroundDrawable(states(radius));
    }

    /**
     * Transparent row (or detail box colored with radius), filled with the box border color
     * while pressed.
     */
    private StateListDrawable states(float radius) {
        int border = ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_border_color"), Color.LTGRAY);
        int normal = radius > 0 ? ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_bg_color"), Color.WHITE) : Color.TRANSPARENT;
        int strokeWidth = radius > 0 ? 1 : 0;

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed },
                CustomGradientDrawable.getShapedDrawable(radius, border, border, strokeWidth, null));
        states.addState(new int[0], CustomGradientDrawable.getShapedDrawable(radius, normal, border, strokeWidth, null));
        return states;
    }

    private int dp(int value) {
        return Math.round(value * density);
    }
}
