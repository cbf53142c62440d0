package com.zentetix.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentetix.framework.services.MIAServiceLocator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Downloads a settings update (GET of UrlsFactory.getSettingsUpdateUrl, answered as described in
 * SettingsModel) and stores it: the settings rows in the app_settings table and in
 * SettingsManager, the controllers in app_controllers, the beacon regions, the image pack URL and
 * the update timestamp; the deleted settings keys go to IPConstants.app_settings_deleted and the
 * offline-cache channels to the offline-cache service.
 */
public class SettingsLoader {

    private final Context context;
    private final String url;

    public SettingsLoader(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    /**
     * Runs the update on the calling thread. True when new data was stored; false when the
     * request or its JSON failed, or the server had nothing new (any code other than 200).
     */
    public boolean updateSettings() {
        SettingsModel model = download();
        if (model == null || model.getCode() != 200) {
            return false;
        }
        SettingsManager.createInstance(context);
        SettingsManager settingsManager = SettingsManager.getInstance();

        ArrayList<Hashtable<String, String>> received = new ArrayList<Hashtable<String, String>>();
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            saveSettings(db, model.getSettings(), received);
            saveControllers(db, model.getControllers(), model.getDeleted_controllers());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The settings as sent (image keys with their density suffix), then as CacheManager reads
        // them back from the table (image keys resolved for this device's density). CacheManager
        // uses the Context its first accessor gave it.
        settingsManager.saveAllSettings(received);
        CacheManager.getLruCacheInstance(context);
        settingsManager.saveAllSettings(CacheManager.getSettings());

        IPConstants.app_settings_deleted = model.getDeleted_settings() != null
                ? new ArrayList<String>(Arrays.asList(model.getDeleted_settings()))
                : new ArrayList<String>();
        if (model.getIbeacons() != null) {
            settingsManager.setBeaconsSettings(model.getIbeacons().toString());
        }
        if (model.getImage_pack_url() != null) {
            settingsManager.setImagePackUrl(model.getImage_pack_url());
        }
        settingsManager.setLastUpdate(model.getTimestamp());

        if (model.getOffline_caches() != null) {
            MIAServiceLocator.getInstance(context).getMIAOfflineCacheService().update(model.getOffline_caches());
        }
        return true;
    }

    private SettingsModel download() {
        HTTPConnection connection = new HTTPConnection();
        try {
            InputStream is = connection.doGet(url).getInputStream();
            if (is == null) {
                return null;
            }
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            try {
                return new Gson().fromJson(reader, SettingsModel.class);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            connection.closeGetConnection();
        }
    }

    // One row per key. An image row gets an empty content: CacheManager reads only image rows
    // with a content; the image itself comes with the image pack.
    private void saveSettings(SQLiteDatabase db, SettingsModel.Setting[] settings, ArrayList<Hashtable<String, String>> received) {
        if (settings == null) {
            return;
        }
        for (SettingsModel.Setting setting : settings) {
            if (setting == null || setting.getKey() == null || setting.getKey().length() == 0) {
                continue;
            }
            String value = setting.getValue() != null ? setting.getValue() : "";
            String type = setting.getType() != null ? setting.getType() : "";
            ContentValues values = new ContentValues();
            values.put("key", setting.getKey());
            values.put("value", value);
            values.put("type", type);
            if (type.equals("image")) {
                values.put("content", new byte[0]);
            } else {
                values.putNull("content");
            }
            db.insertWithOnConflict(QueryFactory.TABLE_NAME_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            Hashtable<String, String> row = new Hashtable<String, String>();
            row.put("key", setting.getKey());
            row.put("value", value);
            row.put("type", type);
            received.add(row);
        }
    }

    // Controllers replace the stored row with the same instance_id; keys that are not columns of
    // the table are left out. deleted_controllers lists instance ids.
    private void saveControllers(SQLiteDatabase db, JsonObject[] controllers, String[] deleted) {
        String table = QueryFactory.TABLE_NAME_CONTROLLERS;
        if (controllers != null) {
            Set<String> columns = new HashSet<String>();
            Cursor c = db.query(table, null, null, null, null, null, null, "0");
            try {
                columns.addAll(Arrays.asList(c.getColumnNames()));
            } finally {
                c.close();
            }
            for (JsonObject controller : controllers) {
                if (controller == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                for (Map.Entry<String, JsonElement> entry : controller.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (!columns.contains(entry.getKey()) || value.isJsonNull()) {
                        continue;
                    }
                    values.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        if (deleted != null) {
            for (String instanceId : deleted) {
                db.delete(table, "instance_id = ?", new String[]{instanceId});
            }
        }
    }
}
