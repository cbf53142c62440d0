package com.zentetix.framework.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.zentetix.framework.Utils;

public class MIALayoutManager {

    /**
     * creates the layout parameters for the main frames related to the Application components.
     *
     * @param context Application context...
     * @param orientation currently unused.
     * @param weight currently unused.
     * @param width_s design width in dp or "match_parent".
     * @param height_s design height in dp or "match_parent"; the height always wraps the content.
     *
     * @return Full layout parameters for the specific frame.
     */
    public static LinearLayout.LayoutParams makeComponentContainerLayoutParams(Context context, int orientation, float weight, String width_s, String height_s) {
        LinearLayout.LayoutParams params;

        // Width stays WRAP_CONTENT when width_s is null or neither "match_parent" nor numeric.
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height;

        {
            if (height_s != null) {
                if (height_s.compareToIgnoreCase("match_parent") == 0) {

                } else if (Utils.isNumericString(height_s)) {
                    int design_height = Integer.parseInt(height_s);
                    height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, design_height, context.getResources().getDisplayMetrics());

                    if (height < 64) {
                    }
                }
            }
        }

        {
            if (width_s != null) {
                if (width_s.compareToIgnoreCase("match_parent") == 0) {
                    width = LinearLayout.LayoutParams.MATCH_PARENT;
                } else if (Utils.isNumericString(width_s)) {
                    int design_width = Integer.parseInt(width_s);
                    // Design size is in dp; e.g. 100 dp at density 2.0 becomes 200 px.
                    width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, design_width, context.getResources().getDisplayMetrics());
                }
            }
        }

        // Overrides any height computed above, so the height always wraps content; this is also
        // the only assignment that gives height a definite value.
        height = LinearLayout.LayoutParams.WRAP_CONTENT;

        params = new LinearLayout.LayoutParams(width, height);

        return params;
    }
}
