package com.zentetix.framework;

/**
 * Whether the app logs in to the InForYou booking system: it does when one of its controllers is
 * the InForYou login screen.
 */
public class InforYouLoginHelper {

	public static boolean hasInForYouLogin() {
		return SettingsManager.getInstance().hasInForYou();
	}
}
