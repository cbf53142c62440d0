// Stand-in for OnMapReadyCallback of the Google Maps Android API (com.google.android.gms.maps), not
// the library: written from this app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
