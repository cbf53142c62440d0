// Stand-in for CameraUpdate of the Google Maps Android API (com.google.android.gms.maps), not the
// library: written from this app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory and applied by GoogleMap: a new target, a new zoom,
 * or bounds to fit (with padding in pixels). Null parts leave the camera as it is.
 */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
