package com.zentetix.framework;

import android.graphics.Color;

/**
 * Turns the colour strings of the settings and style JSON into colour ints. Accepted forms are
 * hex with or without '#' ("fed44f", "#333333"; 8 digits are AARRGGBB), "clear" for transparent,
 * and the Android colour names. The one-argument forms throw IllegalArgumentException for a
 * value they cannot parse (null and "" included); the forms with a default never throw.
 */
public final class ColorParser {

	private ColorParser() {
	}

	public static int parseColor(String color) {
		if (color == null) {
			throw new IllegalArgumentException("null color");
		}
		String value = color.trim();
		if (value.equalsIgnoreCase("clear") || value.equalsIgnoreCase("transparent")) {
			return Color.TRANSPARENT;
		}
		if (!value.startsWith("#") && value.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
			value = "#" + value;
		}
		return Color.parseColor(value);
	}

	public static int parseColor(String color, int defaultColor) {
		try {
			return parseColor(color);
		} catch (RuntimeException e) {
			return defaultColor;
		}
	}

	/**
	 * The colour with its alpha replaced by alpha (0 = transparent, 1 = opaque).
	 */
	public static int parseColor(String color, float alpha) {
		int rgb = parseColor(color) & 0x00FFFFFF;
		int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
		return (a << 24) | rgb;
	}

	/**
	 * RRGGBBAA (alpha is the last byte, e.g. "ffffff4d"), with or without '#'. Six digits are
	 * opaque; anything else goes through parseColor.
	 */
	public static int parseColorWithAlfa(String rrggbbaa) {
		if (rrggbbaa == null) {
			throw new IllegalArgumentException("null color");
		}
		String value = rrggbbaa.trim();
		if (value.startsWith("#")) {
			value = value.substring(1);
		}
		if (value.matches("[0-9a-fA-F]{8}")) {
			long rgba = Long.parseLong(value, 16);
			int rgb = (int) (rgba >>> 8);
			int a = (int) (rgba & 0xFF);
			return (a << 24) | rgb;
		}
		return parseColor(rrggbbaa);
	}
}
