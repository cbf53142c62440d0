package com.zentetix.framework;

import android.content.Context;

import com.zentetix.framework.utils.LocaleUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Server dates are "yyyy-MM-dd", optionally followed by " HH:mm:ss".
 */
public class TimeDateUtils {

	/**
	 * The server date as a long date of the device locale, e.g. "2024-03-05" gives "March 5, 2024"
	 * in English. A text that is not a server date is returned unchanged.
	 */
	public static String formatDate(String serverDate) {
		Date date = parseServerDate(serverDate, Locale.getDefault());
		if (date == null) {
			return serverDate;
		}
		return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
	}

	/**
	 * The parts of a server date in the app locale: "day" (e.g. "05"), "month" (month name),
	 * "year" and "weekday" (day name). Throws IllegalArgumentException for a text that is not a
	 * server date.
	 */
	public static HashMap<String, String> splitDate(Context context, String date) {
		Locale locale = LocaleUtils.getInstance().getLocale(context);
		Date parsed = parseServerDate(date, locale);
		if (parsed == null) {
			throw new IllegalArgumentException("not a date: " + date);
		}
		HashMap<String, String> parts = new HashMap<String, String>();
		parts.put("day", new SimpleDateFormat("dd", locale).format(parsed));
		parts.put("month", new SimpleDateFormat("MMMM", locale).format(parsed));
		parts.put("year", new SimpleDateFormat("yyyy", locale).format(parsed));
		parts.put("weekday", new SimpleDateFormat("EEEE", locale).format(parsed));
		return parts;
	}

	private static Date parseServerDate(String text, Locale locale) {
		if (text == null || text.trim().length() < 10) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
		format.setLenient(false);
		try {
			return format.parse(text.trim().substring(0, 10));
		} catch (ParseException e) {
			return null;
		}
	}
}
