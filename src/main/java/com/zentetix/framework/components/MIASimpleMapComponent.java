/*
 * Fragment component that shows a single marker on a map at a location given in the component
 * args. onCreateView inflates the map layout and reads latitude, longitude and annotation from the
 * location map. It then builds one marker item and hands the one-item list to the map view. The
 * component reports itself ready after the map is set up and takes no part in data or message
 * exchange.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.zentetix.framework.MIAMapView;
import com.zentetix.framework.MIAMapViewItem;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIASimpleMapComponent extends MIABaseFragmentComponent {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.miasimplemaplayout, container, false);


        MIAMapView mapView = (MIAMapView) v.findViewById(R.id.map);


        // The location map comes straight from the args; its annotation becomes the marker text.
        HashMap<String, Object> location = component.getArgs().getLocation();

        ArrayList<MIAMapViewItem> positions = new ArrayList<MIAMapViewItem>();

        // Each coordinate stays 0 when its key is missing or its value cannot be read as a number.
        // Numbers of any type and numeric strings are accepted.
        double lat_d = 0;
        double lng_d = 0;

        try {
            lat_d = Double.parseDouble(String.valueOf(location.get("latitude")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            lng_d = Double.parseDouble(String.valueOf(location.get("longitude")));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: latitude 40.4 and longitude -3.7 given as the string "-3.7" place the marker at
        // 40.4, -3.7. With the longitude key missing, the marker sits at 40.4, 0.
        LatLng position = new LatLng(lat_d, lng_d);

        MIAMapViewItem pos = new MIAMapViewItem(position, R.drawable.marker);
        pos.setText(Utils.parseObjectToString(location.get("annotation")));

        positions.add(pos);

        // A separate inflater is taken from the context's system service and handed to the map
        // view.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // createMapView is called before initMapView, which receives the marker list.
        mapView.createMapView(getActivity(), null);
        mapView.initMapView(getActivity(), null, null, layoutInflater, null, positions, true);


        // Readiness is reported only after the map has been initialised.
        onMIADataDispatcherListener.onComponentReady(component.getUid());

        return v;
    }

    @Override
    public void onDataChanged(String requesterUid, DataModel dataModel, boolean newModule) {

    }

    /**
     * Unlike the other simple components, it does not answer with onParamsRetrived.
     */
    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isSynchronous) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onEventDispatched(String componentUid, String viewUid, String action) {

    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String componentId, String type, String value) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public Object onMessageRecived(String uid, String event, Object object) {
        return null;
    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        // Has no target, so it neither requests nor receives data from another component.
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }
}
