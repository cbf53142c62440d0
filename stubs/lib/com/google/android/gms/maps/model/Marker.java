// Stand-in for Marker of the Google Maps Android API (com.google.android.gms.maps.model), not the
// library: written from this app's calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a stand-in GoogleMap: keeps what its MarkerOptions gave and shows its info window
 * through the map.
 */
public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options, GoogleMap map) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Asks the map's info window adapter again and shows the result over the marker.
     */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
