// Stand-in for UiSettings of the Google Maps Android API (com.google.android.gms.maps), not the
// library: written from this app's calls.
package com.google.android.gms.maps;

/**
 * The map's gesture and control switches. The stand-in map has no zoom controls and pans or zooms
 * only through camera updates, so the switches are only kept.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
