/*
 * Maps short names to activity classes using a JSON asset read once when the singleton is built;
 * initialize must run before getInstance, which otherwise returns null.
 */
package com.zentetix.framework.components;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MIAClassFactory {

    private static MIAClassFactory instance;
    private static String JSON_CLASS_NAME = "activities_name.json";
    private HashMap<String, String> classes = new HashMap<>();


    private MIAClassFactory(Context context) {
        try {
            Gson parser = new Gson();

            try (InputStream inputStream = context.getAssets().open(JSON_CLASS_NAME);
                 InputStreamReader isr = new InputStreamReader(inputStream)) {

                // Gson reads the asset as a flat object of name to class name; if reading or
                // parsing throws, the map stays empty.
                classes = parser.fromJson(isr, HashMap.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Class<?> getActivityClass(String name) {
        Class<?> cls = null;

        try {
            // An unknown name passes null to Class.forName, which throws; the error is printed and
            // null is returned.
            cls = Class.forName(this.classes.get(name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cls;
    }

    public String getActivityName(String name) {
        String name_ = "";
        try {
            name_ = this.classes.get(name);
            // Keeps the text after the last dot, e.g. "com.example.app.HomeActivity" gives
            // "HomeActivity"; an unknown name fails on null and returns null, not "".
            String[] split = name_.split("\\.");
            name_ = split[split.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name_;
    }

    public static void initialize(Context context) {
        instance = new MIAClassFactory(context);
    }

    public static MIAClassFactory getInstance() {
        return instance;
    }
}
