package com.zentetix.framework.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Localisation of texts through the app's string resources, and URL encoding.
 */
public class StringUtils {

	/**
	 * Turns a title into a string-resource name: accents dropped, lower case, and every run of
	 * characters other than a-z, 0-9 and '_' made one '_'. For example "Le Città & Eventi"
	 * becomes "le_citta_eventi".
	 */
	public static String normalizeForLocalization(String text) {
		if (text == null) {
			return "";
		}
		String plain = Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]+", "_");
	}

	/**
	 * The string resource named after the normalised text, or the text itself when there is none.
	 */
	public static String localize(Context context, String keyOrText) {
		String text = lookup(context, normalizeForLocalization(keyOrText));
		return text != null ? text : keyOrText;
	}

	/**
	 * The string resource with exactly this name, or the name itself when there is none.
	 */
	public static String localizeRaw(Context context, String key) {
		String text = lookup(context, key);
		return text != null ? text : key;
	}

	public static String encodeUTF8(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private static String lookup(Context context, String name) {
		if (context == null || name == null || name.length() == 0) {
			return null;
		}
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return resId != 0 ? context.getResources().getString(resId) : null;
	}
}
