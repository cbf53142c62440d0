package com.zentetix.framework;

import android.location.Location;

/**
 * The last known position of the device (0, 0 until a fix arrives)
 */
public class MyLocation {

    private Location location;
    private double lat;
    private double lng;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /** The speed of the fix: nothing here reads it. */
    public void setSpeed(float speed) {
    }
}
