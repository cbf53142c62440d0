package com.zentetix.framework;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of MIAMapView. Once its view exists and the map is ready, it tells its listener
 * through onMapLoaded, so the host (a map component) can report itself ready.
 */
public class MIAMapFragment extends SupportMapFragment {

    private OnMapListener onMapListener = null;

    public static MIAMapFragment newInstance(OnMapListener onMapListener) {
        MIAMapFragment fragment = new MIAMapFragment();
        fragment.onMapListener = onMapListener;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (MIAMapFragment.this.onMapListener != null) {
                    MIAMapFragment.this.onMapListener.onMapLoaded();
                }
            }
        });
    }

    public interface OnMapListener {
        void onMapLoaded();
    }

}
