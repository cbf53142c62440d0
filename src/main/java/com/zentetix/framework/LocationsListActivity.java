/*
 * Points the generic content list at the venues: the fields set here choose the endpoint, the
 * detail screen and the local table, and createAdapter builds rows that are given a GPS tracker
 * for distances.
 */
package com.zentetix.framework;

import android.widget.ListAdapter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The venues (getlocations), nearest first, with their address, city and distance; a row opens
 * LocationDetailActivity.
 */
public class LocationsListActivity extends ContentListActivity {

    /**
     * The POI list calls this first and then overwrites the endpoint, detail class and table, so
     * it keeps measuresDistance and this adapter.
     */
    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_LOCATIONS;
        detailClass = LocationDetailActivity.class;
        table = QueryFactory.TABLE_NAME_LOCATIONS;
        measuresDistance = true;
    }

    @Override
    protected ListAdapter createAdapter(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        // Falls back to the shared GPSTracker when this activity has no gps of its own, so the
        // adapter is never handed a null tracker.
        return new LocationsPOIArrayAdapter(this, getRowLayout(), dataSet, true, false,
                gps != null ? gps : GPSTracker.getInstance(this));
    }
}
