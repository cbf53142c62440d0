// Stand-in for BitmapDescriptor of the Google Maps Android API (com.google.android.gms.maps.model),
// not the library: written from this app's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker. The stand-in map draws nothing, so it only keeps the bitmap.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
