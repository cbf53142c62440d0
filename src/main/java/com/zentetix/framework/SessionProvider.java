package com.zentetix.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Read side of the user session saved by UserData. A session exists while a token longer than
 * one character is stored.
 */
public class SessionProvider {

	/**
	 * A copy of all saved user data (keys UserData.KEY_*); empty when nobody is logged in.
	 */
	public static HashMap<String, String> sessionManager(Context context) {
		return UserData.getInstance(context).getAll();
	}

	/**
	 * The session token, or "" when there is none.
	 */
	public static String getSessionToken(Context context) {
		return UserData.getInstance(context).getUserData(UserData.KEY_TOKEN);
	}

	public static boolean haveLoginToken(Context context) {
		return getSessionToken(context).length() > 1;
	}

	/**
	 * Forgets the saved user data and tells the session listeners.
	 */
	public static void logout(Context context) {
		UserData.getInstance(context).clear();
		MIAUserSessionManager.getInstance(context).logout();
	}
}
