// Stand-in for Circle of the Google Maps Android API (com.google.android.gms.maps.model), not the
// library: written from this app's calls.
package com.google.android.gms.maps.model;

/**
 * A circle kept by a stand-in GoogleMap (which draws nothing).
 */
public final class Circle {

    private final LatLng center;
    private final double radius;
    private final int strokeColor;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
    }
}
