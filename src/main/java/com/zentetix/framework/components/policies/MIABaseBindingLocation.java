package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps row "position" of a data source list to a map marker: its position, title, subtitle and
 * image. The concrete binder is chosen by name in MIALocationBindingFactory.
 */
public abstract class MIABaseBindingLocation {

	protected ArrayList<HashMap<String, Object>> data;

	protected MIABaseBindingLocation(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	public abstract LatLng getLocation(int position);

	public abstract String getTitle(int position);

	public abstract String getSubtitle(int position);

	public abstract String getImage(int position);

}
