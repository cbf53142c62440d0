package com.zentetix.framework;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the app's build configuration, the asset CONFIGURATION_FILE (a JSON object with the
 * fields of ResourceDescriptor), into a ResourceDescriptor. Cheap and local: it runs on the UI
 * thread at start-up.
 */
public class ConfigurationParser {

    static final String CONFIGURATION_FILE = "configuration.json";

    private final Context context;

    public ConfigurationParser(Context context) {
        this.context = context;
    }

    /**
     * The configuration, or null when the file is missing, empty or not a JSON object.
     */
    public ResourceDescriptor getResourceDescriptor() {
        try {
            InputStream is = context.getAssets().open(CONFIGURATION_FILE);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    content.write(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            String json = content.toString("UTF-8").trim();
            if (json.length() == 0) {
                return null;
            }
            JSONObject conf = new JSONObject(json);
            ResourceDescriptor resourceDescriptor = new ResourceDescriptor(
                    conf.optString("app_icon"),
                    conf.optString("flurry_key"),
                    conf.optString("app_name"),
                    conf.optString("user_id"),
                    conf.optString("fb_key"),
                    conf.optString("splash_img"),
                    conf.optBoolean("debug_mode", false),
                    conf.optString("loading_box_bg_color", null),
                    conf.optString("loading_box_bg_alpha", null),
                    conf.optString("loading_box_text_color", null),
                    conf.optString("loading_box_loading_color", null),
                    conf.optString("default_locale", null));
            resourceDescriptor.setShow_at_startup_instance_id(conf.optString("show_at_startup_instance_id"));
            return resourceDescriptor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
