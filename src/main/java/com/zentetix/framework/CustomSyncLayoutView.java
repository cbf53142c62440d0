package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Styles the "last synced" bar a detail page shows while offline, in the navigation bar colors.
 */
public final class CustomSyncLayoutView {

    private CustomSyncLayoutView() {
    }

    public static LinearLayout setSyncBarLayoutBG(LinearLayout bar, Activity activity) {
        String color = IPConstants.getKeySafely("app_navbar_color");
        if (color.length() > 0)
            bar.setBackgroundColor(ColorParser.parseColorWithAlfa(color));
        return bar;
    }

    public static TextView setCustomSyncBarText(TextView text, Activity activity) {
        text.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"), Color.WHITE));
        text.setTypeface(FontManager.getInstance(activity).getFont(IPConstants.getKeySafely("app_std_text_box_font_android")));
        return text;
    }

    public static TextView setCustomSyncBarTime(TextView time, Activity activity) {
        time.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"), Color.WHITE));
        time.setTypeface(FontManager.getInstance(activity).getFont(IPConstants.getKeySafely("app_std_subtitle_box_font_android")));
        return time;
    }
}
