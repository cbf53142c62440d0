package com.zentetix.framework.utils;

import android.util.Patterns;

public class EmailUtils {

	/**
	 * True for a syntactically valid e-mail address; null is not valid.
	 */
	public static boolean isValidAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
