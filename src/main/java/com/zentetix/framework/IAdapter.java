/*
 * Holds the theme used when rows are drawn: key names for IPConstants.getKeySafely, plus colours,
 * ColorDrawables and alpha values built from those keys through ColorParser.parseColor. The
 * derived fields are not compile-time constants. They are computed once, when one of them is first
 * read and the interface is initialized, so later changes to the stored values are not picked up.
 * Each two-entry array keeps the primary key's value at index 0 and the alternate key's value at
 * index 1. Implementers add bitmap loading by key and scale, an init step and a call that fills a
 * view from an item.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public interface IAdapter {
    /**
     * Compared case-insensitively with the stored row colours; a match yields Color.TRANSPARENT
     * instead of a parsed colour.
     */
    public static final String CLEAR = "clear";
    public static final String LABEL_COLOR = "app_std_label_table_color";
    public static final String LABEL_ALTERNATE_COLOR = "app_std_label_table_color_alternate";
    public static final String TITLE_COLOR = "app_std_title_table_color";
    public static final String TITLE_ALTERNATE_COLOR = "app_std_title_table_color_alternate";

    public static final String ROW_COLOR = "app_std_row_table_color";
    public static final String ROW_ALTERNATE_COLOR = "app_std_row_table_alternate_color";
    public static final String CATEGORY_TITLE_COLOR = "app_std_category_title_table_color";
    public static final String CATEGORY_TITLE_ALTERNATE_COLOR = "app_std_category_title_table_color_alternate";
    public static final String ROW_COLOR_CATEGORY = "app_std_category_row_table_color";
    public static final String ROW_ALTERNATE_COLOR_CATEGORY = "app_std_category_row_table_color_alternate";

    public static final String SUBTITLE_COLOR = "app_std_subtitle_table_color";
    public static final String SUBTITLE_ALTERNATE_COLOR = "app_std_subtitle_table_color_alternate";
    public static final String BOOKING_ROW_COLOR = "app_std_booking_row_table_color";
    public static final String BOOKING_ROW_ALTERNATE_COLOR = "app_std_booking_row_table_alternate_color";
    public static final String LIST_LABEL_COLOR = "list_label_color";
    public static final String LIST_LABEL_ALTERNATE_COLOR = "list_label_alternate_color";
    public static final String ROW_BG = "app_std_table_row_image_bg";
    public static final String ROW_BG2 = "app_std_table_row_image_bg2";
    public static final String ROW_BG3 = "app_std_table_row_image_bg3";
    public static final String ROW_BG4 = "app_std_table_row_image_bg4";
    public static final String DISTANCE_BG = "app_std_distance_image_bg";
    public static final String DISCLOSOURE = "app_arrow_svc_ico";
    public static final String DISCLOSOURE_ALTERNATE = "app_arrow_svc_ico_alternate";
    /**
     * Interface fields are implicitly final, so this stays 0.7f for every implementer.
     */
    public static float scale = 0.7f;

    /**
     * Index 0 comes from ROW_COLOR and index 1 from ROW_ALTERNATE_COLOR; each becomes
     * Color.TRANSPARENT when its stored value is "clear" in any case, such as "CLEAR".
     */
    public static final int[] colors = {
            (IPConstants.getKeySafely(ROW_COLOR).equalsIgnoreCase(CLEAR)) ? Color.TRANSPARENT : ColorParser.parseColor((IPConstants.getKeySafely(
                    ROW_COLOR))),
            (IPConstants.getKeySafely(ROW_ALTERNATE_COLOR).equalsIgnoreCase(CLEAR)) ? Color.TRANSPARENT : ColorParser
                    .parseColor((IPConstants.getKeySafely(ROW_ALTERNATE_COLOR)))
    };
    public static final int[] categoryColors = {
            (IPConstants.getKeySafely(ROW_COLOR_CATEGORY).equalsIgnoreCase(CLEAR)) ? Color.TRANSPARENT : ColorParser
                    .parseColor((IPConstants.getKeySafely(ROW_COLOR_CATEGORY))),
            (IPConstants.getKeySafely(ROW_ALTERNATE_COLOR_CATEGORY).equalsIgnoreCase(CLEAR)) ? Color.TRANSPARENT
                    : ColorParser.parseColor((IPConstants.getKeySafely(ROW_ALTERNATE_COLOR_CATEGORY)))
    };

    /**
     * Declared after colors and categoryColors because an initializer may not use a static field
     * by simple name before its declaration.
     */
    public static final ColorDrawable[] colorDrawables = {
            new ColorDrawable(colors[0]), new ColorDrawable(colors[1])
    };
    public static final ColorDrawable[] colorDrawablesCategory = {
            new ColorDrawable(categoryColors[0]), new ColorDrawable(categoryColors[1])
    };

    /**
     * Same two-way choice as colors, using the booking row keys.
     */
    public static final int bookingRowColors[] = {
            (IPConstants.getKeySafely(BOOKING_ROW_COLOR).equalsIgnoreCase(CLEAR)) ? Color.TRANSPARENT : ColorParser
                    .parseColor((IPConstants.getKeySafely(BOOKING_ROW_COLOR))),
            (IPConstants.getKeySafely(BOOKING_ROW_ALTERNATE_COLOR).equalsIgnoreCase(CLEAR)) ? Color.TRANSPARENT
                    : ColorParser.parseColor((IPConstants.getKeySafely(BOOKING_ROW_ALTERNATE_COLOR)))
    };

    public static final ColorDrawable[] bookingColorDrawables = {
            new ColorDrawable(bookingRowColors[0]), new ColorDrawable(bookingRowColors[1])
    };
    /**
     * Unlike the row arrays, these title, subtitle and label arrays pass the stored value straight
     * to ColorParser.parseColor without the "clear" check.
     */
    public static final int[] title_colors = {
            ColorParser.parseColor((IPConstants.getKeySafely(TITLE_COLOR))),
            ColorParser.parseColor((IPConstants.getKeySafely(TITLE_ALTERNATE_COLOR)))
    };
    public static final int[] category_title_colors = {
            ColorParser.parseColor((IPConstants.getKeySafely(CATEGORY_TITLE_COLOR))),
            ColorParser.parseColor((IPConstants.getKeySafely(CATEGORY_TITLE_ALTERNATE_COLOR)))
    };
    public static final int[] subtitle_colors = {
            ColorParser.parseColor((IPConstants.getKeySafely(SUBTITLE_COLOR))),
            ColorParser.parseColor((IPConstants.getKeySafely(SUBTITLE_ALTERNATE_COLOR)))
    };
    /**
     * Reads the same two keys as subtitle_colors, so its entries equal that array's.
     */
    public static final int[] subtitle_extra_colors = {
            ColorParser.parseColor((IPConstants.getKeySafely(SUBTITLE_COLOR))),
            ColorParser.parseColor((IPConstants.getKeySafely(SUBTITLE_ALTERNATE_COLOR)))
    };
    public static final int[] label_colors = {
            ColorParser.parseColor((IPConstants.getKeySafely(LABEL_COLOR))),
            ColorParser.parseColor((IPConstants.getKeySafely(LABEL_ALTERNATE_COLOR)))
    };
    /**
     * Scales a fraction string by 255 and rounds it: "0.5" gives 127.5, which Math.round turns
     * into 128. A value that Float.parseFloat cannot read throws, and the interface fails to
     * initialize.
     */
    public static final int alpha = Math.round(Float.parseFloat(IPConstants.getKeySafely("app_std_row_table_alpha")) *
            255);
    public static final int bookingRowAlpha = Math.round(Float
            .parseFloat(IPConstants.getKeySafely("app_std_booking_row_table_alpha")) * 255);

    public static final int CLEAR_COLOR = Color.TRANSPARENT;
    /**
     * Only this title colour has a booking-specific key; the booking subtitle and label colours
     * reuse the general SUBTITLE_COLOR and LABEL_COLOR keys.
     */
    public static final int booking_title_color = ColorParser.parseColor((IPConstants
            .getKeySafely("app_std_booking_row_title_color")));
    public static final int booking_subtitle_color = ColorParser.parseColor((
            IPConstants.getKeySafely(SUBTITLE_COLOR)));
    public static final int booking_label_color = ColorParser.parseColor((IPConstants.getKeySafely(LABEL_COLOR)));

    /**
     * Takes the same key and scale pair as manageBitmap, which returns a BitmapDrawable instead of
     * a Bitmap.
     */
    public Bitmap getBitmapFormDB(String key, float scale);

    public void init();

    public BitmapDrawable manageBitmap(String key, float scale);

    public Object resolveLayoutItems(Object str, View viewToUpdate);

}
