package com.zentetix.framework;

/**
 * A button style of the settings, read by Gson from JSON such as
 * {"first_bgcolor":"#cc0000","selected_first_bgcolor":"#990000","font":{"color":"#ffffff"}}.
 */
public class StyleModel {

	private String first_bgcolor;
	private String selected_first_bgcolor;
	private Font font;

	public String getFirstBgcolor() {
		return first_bgcolor;
	}

	public String getSelected_first_bgcolor() {
		return selected_first_bgcolor;
	}

	public Font getFont() {
		return font;
	}

	public static class Font {
		private String color;

		public String getColor() {
			return color;
		}
	}
}
