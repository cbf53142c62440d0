package com.zentetix.framework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory copy of the app settings (settings key -> string value) sent by the backend and kept
 * by {@link SettingsManager}. It is null until the start-up loads it; static initialisers read it
 * through {@link #getKeySafely(String)} possibly before that.
 */
public final class IPConstants {

    /**
     * Settings key -> value. Null before loading; SettingsTaskLoader fills it from
     * SettingsManager.getAllSavedSettings().
     */
    public static HashMap<String, String> app_settings;

    /**
     * Keys the last settings update reported as deleted (filled by SettingsLoader, consumed by
     * SettingsManager.removeDeletedSettings).
     */
    public static ArrayList<String> app_settings_deleted;

    /**
     * iBeacon region maps from SettingsManager.getBeaconsSettings(); null means no beacons.
     */
    @SuppressWarnings("rawtypes")
    public static HashMap[] ibeacons_settings;

    private IPConstants() {
    }

    /**
     * Never null: "" for a null key, a missing key or settings not loaded yet.
     */
    public static String getKeySafely(String key) {
        HashMap<String, String> settings = app_settings;
        if (key == null || settings == null) {
            return "";
        }
        String value = settings.get(key);
        return value != null ? value : "";
    }
}
