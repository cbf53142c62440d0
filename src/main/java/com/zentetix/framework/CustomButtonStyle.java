/*
 * Holds a side-menu button style as strings taken from a settings style map, with the three
 * background values split into color arrays. applyValues replaces every field from a map, so keys
 * it lacks become null. overwrite merges instead: toMap turns the current fields back into a map,
 * the new map is laid over it, and the result goes through applyValues again. colors and join
 * convert between the comma text form and arrays, so list values survive that round trip.
 */
package com.zentetix.framework;

import java.util.HashMap;

/**
 * Style of a side-menu button (text, icon, border and backgrounds), read from a style map of the
 * settings (StyleJSONParser). A getter returns null for a value that is not set.
 */
public class CustomButtonStyle {

    private String fontColor;
    private String fontFamily;
    private String fontSize;
    private String iconChar;
    private String iconFontColor;
    private String iconFontFamily;
    private String iconFontSize;
    private String borderColor;
    private String borderRadius;
    private String borderWidth;
    private String iconBorderColor;
    private String iconBorderRadius;
    private String iconBorderWidth;
    /**
     * One element for a plain color, several for gradient stops; null when unset.
     */
    private String[] backgroundColor;
    private String[] selectedBackgroundColor;
    private String[] iconBackgroundColor;

    /**
     * Takes every value of the map; keys the map lacks become unset.
     */
    public void applyValues(HashMap<String, String> style) {
        // A null map acts as an empty one and so clears every field.
        HashMap<String, String> values = style != null ? style : new HashMap<String, String>();
        fontColor = values.get("font_color");
        fontFamily = values.get("font_family");
        fontSize = values.get("font_size");
        iconChar = values.get("icon_char");
        iconFontColor = values.get("icon_font_color");
        iconFontFamily = values.get("icon_font_family");
        iconFontSize = values.get("icon_font_size");
        borderColor = values.get("border_color");
        borderRadius = values.get("border_radius");
        borderWidth = values.get("border_width");
        iconBorderColor = values.get("icon_border_color");
        iconBorderRadius = values.get("icon_border_radius");
        iconBorderWidth = values.get("icon_border_width");
        backgroundColor = colors(values.get("background_color"));
        selectedBackgroundColor = colors(values.get("selected_background_color"));
        iconBackgroundColor = colors(values.get("icon_background_color"));
    }

    /**
     * Takes only the values the map has; the others stay as they are.
     */
    public void overwrite(HashMap<String, String> style) {
        // A null map changes nothing here, whereas applyValues(null) would clear everything.
        if (style == null)
            return;
        // putAll lets every key present in style win, even one mapped to null, which then clears
        // that field; keys other than the known names are never read by applyValues.
        HashMap<String, String> merged = toMap();
        merged.putAll(style);
        applyValues(merged);
    }

    /**
     * Unset fields go in as null, so after the merge applyValues leaves them unset unless the new
     * map supplies them.
     */
    private HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("font_color", fontColor);
        map.put("font_family", fontFamily);
        map.put("font_size", fontSize);
        map.put("icon_char", iconChar);
        map.put("icon_font_color", iconFontColor);
        map.put("icon_font_family", iconFontFamily);
        map.put("icon_font_size", iconFontSize);
        map.put("border_color", borderColor);
        map.put("border_radius", borderRadius);
        map.put("border_width", borderWidth);
        map.put("icon_border_color", iconBorderColor);
        map.put("icon_border_radius", iconBorderRadius);
        map.put("icon_border_width", iconBorderWidth);
        // join turns the array back into "a,b" text, which colors splits again in applyValues.
        map.put("background_color", join(backgroundColor));
        map.put("selected_background_color", join(selectedBackgroundColor));
        map.put("icon_background_color", join(iconBackgroundColor));
        return map;
    }

    /**
     * A background is one color or a list of them (gradient stops), as "a,b" or ["a","b"].
     */
    private static String[] colors(String value) {
        if (value == null)
            return null;
        // Example: ["#fff", "#000"] loses its brackets, quotes and spaces to become #fff,#000 and
        // splits into two entries; a trailing comma as in "a," adds no entry because split drops
        // trailing empty strings.
        String[] parts = value.replaceAll("[\\[\\]\"\\s]", "").split(",");
        // "," splits into zero parts and "", "[]" or ",a" give an empty first part; each of these
        // counts as unset.
        return parts.length == 0 || parts[0].length() == 0 ? null : parts;
    }

    private static String join(String[] colors) {
        if (colors == null)
            return null;
        StringBuilder sb = new StringBuilder();
        // The comma goes only between entries, so {"a","b"} becomes "a,b".
        for (String color : colors)
            sb.append(sb.length() > 0 ? "," : "").append(color);
        return sb.toString();
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getIconChar() {
        return iconChar;
    }

    public String getIconFontColor() {
        return iconFontColor;
    }

    public String getIconFontFamily() {
        return iconFontFamily;
    }

    public String getIconFontSize() {
        return iconFontSize;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderRadius() {
        return borderRadius;
    }

    public String getBorderWidth() {
        return borderWidth;
    }

    public String getIconBorderColor() {
        return iconBorderColor;
    }

    public String getIconBorderRadius() {
        return iconBorderRadius;
    }

    public String getIconBorderWidth() {
        return iconBorderWidth;
    }

    public String[] getBackgroundColor() {
        return backgroundColor;
    }

    public String[] getSelectedBackgroundColor() {
        return selectedBackgroundColor;
    }

    public String[] getIconBackgroundColor() {
        return iconBackgroundColor;
    }
}
