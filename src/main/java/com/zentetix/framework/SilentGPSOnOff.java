package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the app's location work off when its main container goes away. (Switching the GPS itself
 * on or off is not possible for apps.)
 */
public class SilentGPSOnOff {

    public static void quitGPS(Context context) {
        if (GPSTracker.instance != null) {
            GPSTracker.instance.stopUsingGPS();
        }
        context.stopService(new Intent(context, GPSTracker.class));
        context.stopService(new Intent(context, LocationProvider.class));
    }
}
