/*
 * Wraps a single private SharedPreferences file behind one cached instance, which getInstance
 * rebuilds whenever it is given a different application context. The put methods write
 * asynchronously with apply, while removeString commits synchronously and returns whether the
 * write succeeded.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private key/value preferences (one SharedPreferences file). Absent keys read as
 * null, false and 0.
 */
public class AppPreference {

	private static final String PREFERENCES_NAME = "app_preferences";

	private static AppPreference instance;

	private final Context appContext;
	private final SharedPreferences preferences;

	private AppPreference(Context context) {
		// Only the application context is kept, so the static instance holds no activity alive.
		this.appContext = context.getApplicationContext();
		this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized AppPreference getInstance(Context context) {
		// The contexts are compared by identity. Within one process the application context stays
		// the same, so the instance is normally built once.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new AppPreference(context);
		}
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public boolean removeString(String key) {
		return preferences.edit().remove(key).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
}
