package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the styling JSON that some settings hold.
 */
public class StyleJSONParser {

	/**
	 * The JSON object held by the setting, every value as text (numbers as written, nested values
	 * as JSON). Empty when the setting is missing or not a JSON object.
	 */
	public static HashMap<String, String> getStyleMap(String settingKey) {
		HashMap<String, String> style = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(IPConstants.getKeySafely(settingKey));
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!object.isNull(key)) {
					style.put(key, object.get(key).toString());
				}
			}
		} catch (JSONException e) {
			// not a style: empty map
		}
		return style;
	}

	/**
	 * The button style JSON as a model; an empty model when the text is not a style.
	 */
	public static StyleModel getButtonStyleMap(String styleJson) {
		StyleModel model = JSONParser.getInstance().parse(styleJson, StyleModel.class);
		return model != null ? model : new StyleModel();
	}

	/**
	 * Background for a button in the given style: its first background colour, and the selected
	 * one while pressed or selected. Null when the style has no usable first colour.
	 */
	public static Drawable getButtonStyle(String styleJson) {
		StyleModel model = getButtonStyleMap(styleJson);
		try {
			int normal = ColorParser.parseColor(model.getFirstBgcolor());
			int selected = ColorParser.parseColor(model.getSelected_first_bgcolor(), normal);
			return Utils.getButtonStateDrawable(normal, selected);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Shape drawn from the style map of the setting: "bg_color" with "bg_alpha" (0..1), and the
	 * border "border_color", "border_width" and "corner_radius" (dp). Null without a background
	 * colour.
	 */
	public static LayerDrawable parseJSONShape(Context context, String settingKey) {
		HashMap<String, String> style = getStyleMap(settingKey);
		try {
			float alpha = style.containsKey("bg_alpha") ? Float.parseFloat(style.get("bg_alpha")) : 1f;
			int background = ColorParser.parseColor(style.get("bg_color"), alpha);
			int border = ColorParser.parseColor(style.get("border_color"), background);
			float borderWidth = style.containsKey("border_width") ? Float.parseFloat(style.get("border_width")) : 0f;
			float radius = style.containsKey("corner_radius") ? Float.parseFloat(style.get("corner_radius")) : 0f;
			return Utils.getCustomDrawable(context, background, background, border, borderWidth, radius, 0f);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
