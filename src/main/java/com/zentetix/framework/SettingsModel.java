package com.zentetix.framework;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The getsettings response (UrlsFactory.getSettingsUpdateUrl), read with Gson:
 * {"code", "timestamp", "image_pack_url", "settings":[{key,value,type}], "deleted_settings":[key],
 * "controllers":[{...}], "deleted_controllers":[instance_id], "ibeacons":[{...}],
 * "offline_caches":[{channel,url,timestamp}]}. code 304 means nothing changed.
 */
public class SettingsModel {

    private int code;
    private long timestamp;
    private String image_pack_url;
    private Setting[] settings;
    private String[] deleted_settings;
    private JsonObject[] controllers;
    private String[] deleted_controllers;
    private JsonArray ibeacons;
    private OfflineCache[] offline_caches;

    public int getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getImage_pack_url() {
        return image_pack_url;
    }

    public Setting[] getSettings() {
        return settings;
    }

    public String[] getDeleted_settings() {
        return deleted_settings;
    }

    /**
     * Controller rows as sent; values may be strings or nested JSON.
     */
    public JsonObject[] getControllers() {
        return controllers;
    }

    public String[] getDeleted_controllers() {
        return deleted_controllers;
    }

    /**
     * iBeacon region objects, null when the response has none.
     */
    public JsonArray getIbeacons() {
        return ibeacons;
    }

    public OfflineCache[] getOffline_caches() {
        return offline_caches;
    }

    /**
     * One setting: image settings have a density suffix in the key and type "image".
     */
    public static class Setting {
        private String key;
        private String value;
        private String type;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * One offline-cache channel: a zip at url, newer than the stored copy when its timestamp is
     * greater; "-1" means none.
     */
    public static class OfflineCache {
        private String channel;
        private String url;
        private String timestamp;

        public String getChannel() {
            return channel;
        }

        public String getUrl() {
            return url;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
