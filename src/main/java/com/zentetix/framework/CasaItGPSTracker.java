package com.zentetix.framework;

import android.content.Context;

/**
 * The GPSTracker of the Casa.it "use my position" search, kept apart from the app-wide one
 */
public class CasaItGPSTracker extends GPSTracker {

    private static CasaItGPSTracker casaItInstance;

    private CasaItGPSTracker(Context context) {
        super(context);
    }

    public static synchronized CasaItGPSTracker getInstance(Context context) {
        if (casaItInstance == null) {
            casaItInstance = new CasaItGPSTracker(context.getApplicationContext());
        }
        return casaItInstance;
    }
}
