// Stand-in for BitmapDescriptorFactory of the Google Maps Android API
// (com.google.android.gms.maps.model), not the library: written from this app's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
