package com.zentetix.framework;

import android.content.Context;

/**
 * Brings the app's stored configuration to life outside the normal start-up (e.g. in the push
 * service while no screen has loaded it).
 */
public class AppSettingsLoader {

    /**
     * Makes sure the local database is installed and open, loads the saved settings into
     * IPConstants.app_settings when they are not loaded, and returns the database; null when the
     * database cannot be opened.
     */
    public static SQLiteHelper getAppLife(Context context) {
        try {
            DbManager.getInstance(context).checkDBFiles();
            SettingsManager.createInstance(context);
            if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {
                IPConstants.app_settings = SettingsManager.getInstance().getAllSavedSettings();
            }
            return SQLiteHelper.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
