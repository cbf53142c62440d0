/*
 * A vertical, centered placeholder with an icon-font glyph over a message. Both use the app's text
 * color on the detail background color, falling back to gray and white when those settings do not
 * parse. Each constructor runs init, which builds both children and shows the nodata state, so the
 * view is never blank. setSymbolicImage later swaps the glyph key and the message for another
 * state.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Placeholder shown instead of a screen's content when it has nothing to show: a glyph from the
 * state's icon setting and the state's message (IErrorView states).
 */
public class ErrorView extends LinearLayout implements IErrorView {

    private AwesomeTextView icon;
    private TextView message;

    public ErrorView(Context context) {
        super(context);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp of padding converted to pixels, e.g. 72 px at density 3.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color"), Color.WHITE));
        int color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_text_color"), Color.GRAY);

        icon = new AwesomeTextView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setIconSize(64);
        icon.setIconColor(color);
        addView(icon);

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(color);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(message);

        setSymbolicImage(NODATA);
    }

    /**
     * Shows the icon and message of state (nodata, nonet, nofavorite, notloggedin,
     * notloggedin_in4u, nolocationdata, noevents, disableduser, nologgeduser).
     */
    public void setSymbolicImage(String state) {
        // These defaults cover nodata and any unknown state. Calling equalsIgnoreCase on a
        // constant with a null argument returns false, so a null state also falls through to
        // nodata.
        String iconKey = NODATA_ICON;
        int text = R.string.error_view_nodata;
        if (NONET.equalsIgnoreCase(state)) {
            iconKey = NONET_ICON;
            text = R.string.error_view_nonet;
        } else if (NOFAVORITE.equalsIgnoreCase(state)) {
            iconKey = NOFAVORITE_ICON;
            text = R.string.error_view_nofavorite;
        } else if (NOTLOGGEDIN.equalsIgnoreCase(state) || NOLOGGEDUSER.equalsIgnoreCase(state)) {
            iconKey = NOT_LOGGEDIN_ICON;
            text = R.string.notloggedin;
        } else if (NOTLOGGEDIN_IN4U.equalsIgnoreCase(state)) {
            iconKey = NOT_LOGGEDIN_ICON;
            text = R.string.error_view_notloggedin_in4u;
        } else if (DISABLEDUSER.equalsIgnoreCase(state)) {
            iconKey = DISABLED_USER_ICON;
            text = R.string.error_view_disableduser;
        } else if (NOEVENTS.equalsIgnoreCase(state)) {
            text = R.string.error_view_noevents;
        } else if (NOLOCATIONDATA.equalsIgnoreCase(state)) {
            text = R.string.error_view_nolocationdata;
        }
        // The glyph is looked up by its settings key, not given as a glyph code.
        icon.setIconByKey(iconKey);
        message.setText(text);
    }
}
