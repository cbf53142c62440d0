/*
 * Callback fired on the UI thread once the settings task finishes.
 */
package com.zentetix.framework;

public interface SettingsTaskLoaderCallbacks {
	public void onSettingsTaskLoaded();
}
