/*
 * Gives the app's package name from the context and fixed version values; isReleaseMode compares
 * two equal literals and so returns true.
 */
package com.zentetix.framework.utils;

import android.content.Context;

public class ApplicationUtils {

	public static String getPackageName(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	public static String getVersionName() {
		return "1.0";
	}

	public static String getVersionCode() {
		return "1";
	}

	public static boolean isReleaseMode() {
		return "release".equalsIgnoreCase("release");
	}

}
