/*
 * Holds one map point: its coordinates, the drawable resource id used as its pin, its title text,
 * and the index of its row in the data list, which MIAMapView writes into the marker snippet.
 */
package com.zentetix.framework;

import com.google.android.gms.maps.model.LatLng;

public class MIAMapViewItem {

    private LatLng position = null;
    private int marker;

    private String text = "";
    /**
     * Defaults to 0, so an item whose index is never set refers to the first data row.
     */
    private int list_position = 0;

    public MIAMapViewItem() {
        super();
    }

    public MIAMapViewItem(LatLng position, int marker) {
        this.position = position;
        this.marker = marker;
    }

    public int getList_position() {
        return list_position;
    }

    public void setList_position(int list_position) {
        this.list_position = list_position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public int getMarkerIcon() {
        return marker;
    }

    public void setMarkerIcon(int marker) {
        this.marker = marker;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
