package com.zentetix.framework;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the tab bar root activity, with the same basic helpers BaseAppActivity gives the other
 * screens.
 */
public abstract class GenericTabActivity extends TabActivity {

    /**
     * The tab bar activity while it exists, otherwise null.
     */
    protected static TabActivity activity;

    public Context mContext;
    public float density;
    public GPSTracker gps;
    public AppPreference mAppPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mContext = this;
        density = getResources().getDisplayMetrics().density;
        mAppPreference = AppPreference.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    public static Activity getActivity() {
        return activity;
    }

    public int getDeviceWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }
}
