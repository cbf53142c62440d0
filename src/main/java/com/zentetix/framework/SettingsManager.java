package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single access point to the stored app configuration: the settings (key -> value, kept in the
 * shared preferences file SETTINGS_FILE), the update state and the beacon regions (STATE_FILE),
 * and the controllers (table app_controllers of SQLiteHelper). getInstance() is null until
 * createInstance has been called.
 */
public class SettingsManager {

    static final String SETTINGS_FILE = "app_settings";
    static final String STATE_FILE = "settings_manager";
    private static final String FIRST_LAST_UPDATE = "first_last_update";
    private static final String LAST_UPDATE = "last_update";
    private static final String IMAGE_PACK_URL = "image_pack_url";
    private static final String IBEACONS = "ibeacons";
    private static final String[] DENSITY_SUFFIXES = {"_ldpi", "_mdpi", "_hdpi", "_xdpi", "_xxdpi"};

    private static SettingsManager instance;

    private final Context context;
    private final SharedPreferences settingsPrefs;
    private final SharedPreferences statePrefs;
    // The saved settings; the same map is handed out by getAllSavedSettings.
    private HashMap<String, String> settings;

    private SettingsManager(Context context) {
        this.context = context.getApplicationContext();
        settingsPrefs = this.context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        statePrefs = this.context.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance once; later calls keep it.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * Whether the bundled settings have been copied (the first run is over).
     */
    public boolean getFirstLastUpdate() {
        return statePrefs.getBoolean(FIRST_LAST_UPDATE, false);
    }

    public void setFirstLastUpdate(boolean done) {
        statePrefs.edit().putBoolean(FIRST_LAST_UPDATE, done).commit();
    }

    /**
     * Server timestamp of the last settings update, 0 before the first one.
     */
    public long getLastUpdate() {
        return statePrefs.getLong(LAST_UPDATE, 0);
    }

    void setLastUpdate(long timestamp) {
        statePrefs.edit().putLong(LAST_UPDATE, timestamp).commit();
    }

    /**
     * URL of the image pack zip named by the last settings update.
     */
    public String getImagePackUrl() {
        return statePrefs.getString(IMAGE_PACK_URL, "");
    }

    void setImagePackUrl(String url) {
        statePrefs.edit().putString(IMAGE_PACK_URL, url).commit();
    }

    /**
     * Saves the given settings, each a {key, value, type} table; other saved settings stay.
     */
    public synchronized void saveAllSettings(ArrayList<Hashtable<String, String>> newSettings) {
        if (newSettings == null) {
            return;
        }
        HashMap<String, String> saved = getAllSavedSettings();
        SharedPreferences.Editor editor = settingsPrefs.edit();
        for (Hashtable<String, String> setting : newSettings) {
            String key = setting.get("key");
            String value = setting.get("value");
            if (key != null && value != null) {
                editor.putString(key, value);
                saved.put(key, value);
            }
        }
        editor.commit();
    }

    /**
     * The saved settings, key -> value. Always the same map, so what IPConstants.app_settings was
     * given follows later saves and removals.
     */
    public synchronized HashMap<String, String> getAllSavedSettings() {
        if (settings == null) {
            settings = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : settingsPrefs.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    settings.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        return settings;
    }

    /**
     * Removes the given settings keys, with their density variants, from the saved settings and
     * from the settings table.
     */
    public synchronized void removeDeletedSettings(ArrayList<String> deletedKeys) {
        if (deletedKeys == null || deletedKeys.size() == 0) {
            return;
        }
        HashMap<String, String> saved = getAllSavedSettings();
        SharedPreferences.Editor editor = settingsPrefs.edit();
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : deletedKeys) {
            keys.add(key);
            for (String suffix : DENSITY_SUFFIXES) {
                keys.add(key + suffix);
            }
        }
        for (String key : keys) {
            editor.remove(key);
            saved.remove(key);
            SQLiteHelper.getInstance(context).getWritableDatabase()
                    .delete(QueryFactory.TABLE_NAME_SETTINGS, "key = ?", new String[]{key});
        }
        editor.commit();
    }

    /**
     * Stores the beacon regions of the last settings update (a JSON array of region objects).
     */
    void setBeaconsSettings(String regionsJson) {
        statePrefs.edit().putString(IBEACONS, regionsJson).commit();
    }

    /**
     * The configured iBeacon regions, one map per region; null when there are none.
     */
    @SuppressWarnings("rawtypes")
    public HashMap[] getBeaconsSettings() {
        String json = statePrefs.getString(IBEACONS, null);
        if (json == null) {
            return null;
        }
        HashMap[] regions = null;
        try {
            regions = new Gson().fromJson(json, HashMap[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regions != null && regions.length > 0 ? regions : null;
    }

    /**
     * The active controllers in menu order: one per navigation entry.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllersFromDB() {
        return getDatabase().getControllers("upper(active) = 'YES'", null);
    }

    /**
     * Every controller, active or not, in menu order.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllers() {
        return getDatabase().getControllers(null, null);
    }

    /**
     * The first controller whose name (id) or android_controller is the given name, or null.
     */
    public ConcurrentHashMap<String, String> getControllerByName(String name) {
        for (ConcurrentHashMap<String, String> controller : getAllControllers()) {
            if (controller.get("id").equals(name) || controller.get("android_controller").equals(name)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * The controller row whose name (id) or android_controller is the given name, or null.
     */
    public ConcurrentHashMap<String, String> getControllerByNameFromDB(String name) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = getDatabase().getControllers("id = ? or android_controller = ?", new String[]{name, name});
        return rows.size() > 0 ? rows.get(0) : null;
    }

    /**
     * The controller with the given instance id, or null. Each call gives a new map.
     */
    public ConcurrentHashMap<String, String> getControllerByInstance(String instanceId) {
        return getDatabase().getControllerByInstanceId(instanceId);
    }

    /**
     * A value of the controller with the given name, or null.
     */
    public String getControllerParam(String controllerName, String param) {
        ConcurrentHashMap<String, String> controller = getControllerByNameFromDB(controllerName);
        return controller != null ? controller.get(param) : null;
    }

    /**
     * Whether the app has an Edilab login screen among its controllers.
     */
    public boolean hasEdilab() {
        return getControllerByNameFromDB("EdilabLoginActivity") != null;
    }

    /**
     * Whether the app has an InForYou login screen among its controllers.
     */
    public boolean hasInForYou() {
        return getControllerByNameFromDB("In4YouLoginActivity") != null;
    }

    private SQLiteHelper getDatabase() {
        return SQLiteHelper.getInstance(context);
    }
}
