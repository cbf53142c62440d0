package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's profile and session token, kept in their own SharedPreferences file.
 * The KEY_* values are the field names of the login responses (whose keys are saved as they
 * come), and are also used as Bundle, Intent and request keys.
 */
public class UserData {

	public static final String KEY_TOKEN = "token";
	public static final String KEY_UNIQUEID = "uniqueid";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_USER_FIRST_NAME = "name";
	public static final String KEY_USER_SURNAME = "surname";
	public static final String KEY_USER_NICK_NAME = "nickname";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_SEX = "sex";
	public static final String KEY_BDATE = "bdate";
	public static final String KEY_CITY = "city";
	public static final String KEY_CCODE = "ccode";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_USER_FB_IMG_URL = "user_fb_img_url";
	public static final String KEY_FB_TOKEN = "fb_token";
	public static final String KEY_PROFILE = "profile";
	public static final String REG_WITH_FB = "reg_with_fb";

	private static final String PREFERENCES_NAME = "user_data";

	private static UserData instance;

	private final Context appContext;
	private final SharedPreferences preferences;

	private UserData(Context context) {
		this.appContext = context.getApplicationContext();
		this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized UserData getInstance(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new UserData(context);
		}
		return instance;
	}

	/**
	 * Adds the entries to the stored user data; stored keys not in the map are kept, and null
	 * values are skipped.
	 */
	public void saveUserData(HashMap<String, String> data) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				editor.putString(entry.getKey(), entry.getValue());
			}
		}
		editor.commit();
	}

	/**
	 * The stored value, or "" when there is none.
	 */
	public String getUserData(String key) {
		return preferences.getString(key, "");
	}

	/**
	 * Every stored value; the token is always there, "" without a session, since callers such as
	 * MIASquid hand it on as a string.
	 */
	HashMap<String, String> getAll() {
		HashMap<String, String> all = new HashMap<String, String>();
		all.put(KEY_TOKEN, "");
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (entry.getValue() instanceof String) {
				all.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return all;
	}

	void clear() {
		preferences.edit().clear().commit();
	}
}
