package com.zentetix.framework;

import android.content.Intent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The venues' home: the venues list, from which the app's default venue (default_location "1")
 * opens at once and is remembered as the "default_location" preference; without one a toast says
 * so and the list stays.
 */
public class LocationsHomeActivity extends LocationsListActivity {

    private boolean defaultShown;

    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        super.populateListView(dataSet);
        if (defaultShown)
            return;
        defaultShown = true;
        for (ConcurrentHashMap<String, String> location : dataSet) {
            if ("1".equals(location.get("default_location"))) {
                mAppPreference.putString("default_location", location.get("uniqueid"));
                Intent intent = new Intent(this, LocationDetailActivity.class);
                Utils.copyBundleValue("isChild", true, intent);
                Utils.copyBundleValue("uniqueid", location.get("uniqueid"), intent);
                startActivity(intent);
                return;
            }
        }
        showOfflineToastForDefaultLocation();
    }
}
