// Stand-in for MarkerOptions of the Google Maps Android API (com.google.android.gms.maps.model), not
// the library: written from this app's calls.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker puts on the map: position, icon, title and snippet.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
