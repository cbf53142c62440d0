package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with an icon-font glyph and a message on a rounded box whose color tells the outcome.
 */
public final class CustomToast {

    private CustomToast() {
    }

    /**
     * @param root the screen's root layout (the toast has its own window)
     * @param mode "+ve" success (green), "-ve" failure (red), anything else neutral (dark gray)
     */
    public static Toast getToast(Context appContext, RelativeLayout root, String message, int duration, String iconCode,
                                 int gravity, int yOffset, String mode) {
        float density = appContext.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);

        int color = 0xE6333333;
        if ("+ve".equals(mode))
            color = 0xE62E7D32;
        else if ("-ve".equals(mode))
            color = 0xE6C62828;

        LinearLayout box = new LinearLayout(appContext);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundDrawable(CustomGradientDrawable.getShapedDrawable(8 * density, color, color, 0, null));

        AwesomeTextView icon = new AwesomeTextView(appContext);
        icon.setIcon(iconCode);
        icon.setIconSize(20);
        icon.setIconColor(Color.WHITE);
        icon.setPadding(0, 0, padding, 0);
        box.addView(icon);

        TextView text = new TextView(appContext);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        box.addView(text);

        Toast toast = new Toast(appContext);
        toast.setView(box);
        toast.setDuration(duration);
        toast.setGravity(gravity, 0, Math.round(yOffset * density));
        return toast;
    }
}
