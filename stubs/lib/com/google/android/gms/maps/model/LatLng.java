// Stand-in for LatLng of the Google Maps Android API (com.google.android.gms.maps.model), not the
// library: written from this app's calls because no registry serves an android.support build of it.
package com.google.android.gms.maps.model;

/**
 * A geographic point in degrees. Latitude is clamped to [-90, 90] and longitude wrapped to
 * [-180, 180), as on the map.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
