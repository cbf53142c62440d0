// Stand-in for CircleOptions of the Google Maps Android API (com.google.android.gms.maps.model), not
// the library: written from this app's calls.
package com.google.android.gms.maps.model;

/**
 * A circle for GoogleMap.addCircle: centre, radius in metres and outline colour.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
