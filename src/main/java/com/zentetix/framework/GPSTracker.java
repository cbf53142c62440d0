package com.zentetix.framework;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Device position for distances, directions and login data: the LocationProvider logic (last
 * known fix of the best provider, else location updates), with coordinates 0, 0 while there is
 * no fix or no location permission.
 */
public class GPSTracker extends LocationProvider {

    /*
     * The shared tracker, null until getInstance is called
     */
    static GPSTracker instance;

    private Context context;

    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        super(context);
        this.context = context;
        canGetLocation = true;
        getLocation();
    }

    public static synchronized GPSTracker getInstance(Context context) {
        if (instance == null) {
            instance = new GPSTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Refreshes the position, unless setCanGetLocation(false) was called
     *
     * @return the last fix, null while there is none
     */
    public Location getLocation() {
        if (canGetLocation) {
            getPosition();
        }
        return myLocation.getLocation();
    }

    public boolean isGpsEnabled() {
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        return myLocation.getLat();
    }

    public double getLongitude() {
        return myLocation.getLng();
    }

    public String getLatitudeString() {
        return String.valueOf(getLatitude());
    }

    public String getLongitudeString() {
        return String.valueOf(getLongitude());
    }

    public void setCanGetLocation(boolean canGetLocation) {
        this.canGetLocation = canGetLocation;
    }

    /**
     * Stops the location updates this tracker subscribed to
     */
    public void stopUsingGPS() {
        if (lm != null && hasLocationPermissions(context)) {
            lm.removeUpdates(this);
        }
    }
}
