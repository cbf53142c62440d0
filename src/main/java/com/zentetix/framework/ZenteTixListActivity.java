package com.zentetix.framework;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Template of the list screens: the frame of ZenteTixActivity plus the steps a list screen fills
 * in (row layout, data set variables, the rows to show and the offline fallback).
 */
public abstract class ZenteTixListActivity extends ZenteTixActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new list starts from the first page.
        resetParams();
        setVariablesForDataSets();
    }

    /**
     * Shows the rows kept offline when there is no connection.
     */
    public abstract void offlineListView();

    public abstract int getRowLayout();

    /**
     * Resets the paging state before a fresh load.
     */
    public abstract void resetParams();

    public abstract void setVariablesForDataSets();

    public abstract void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet);
}
