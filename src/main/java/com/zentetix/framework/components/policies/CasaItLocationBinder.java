package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the marker of a Casa.it listing row, whose fields are nested maps as in the listing JSON:
 * the position from address.location (latitude, longitude), the title from title, the subtitle from
 * address (streetAddress and locality) and the image from mainImage (server and uri, at the list's
 * thumbnail size).
 */
public class CasaItLocationBinder extends MIABaseBindingLocation {

	public CasaItLocationBinder(ArrayList<HashMap<String, Object>> data) {
		super(data);
	}

	/**
	 * Null when the listing has no address location or its coordinates are not numbers.
	 */
	@Override
	public LatLng getLocation(int position) {
		Map<?, ?> location = getMap(getMap(data.get(position), "address"), "location");
		if (location != null && location.get("latitude") instanceof Number && location.get("longitude") instanceof Number) {
			return new LatLng(((Number) location.get("latitude")).doubleValue(), ((Number) location.get("longitude")).doubleValue());
		}
		return null;
	}

	@Override
	public String getTitle(int position) {
		return Utils.parseObjectToString(data.get(position).get("title"));
	}

	@Override
	public String getSubtitle(int position) {
		Map<?, ?> address = getMap(data.get(position), "address");
		if (address == null) {
			return "";
		}
		return Utils.parseObjectToString(address.get("streetAddress")) + " " + Utils.parseObjectToString(address.get("locality"));
	}

	/**
	 * "" when the listing has no main image.
	 */
	@Override
	public String getImage(int position) {
		Map<?, ?> mainImage = getMap(data.get(position), "mainImage");
		if (mainImage == null) {
			return "";
		}
		return Utils.parseObjectToString(mainImage.get("server")) + "/355x265" + Utils.parseObjectToString(mainImage.get("uri"));
	}

	/**
	 * The nested map under key, or null when there is none (Gson gives nested objects as
	 * LinkedTreeMap, which is a Map).
	 */
	private static Map<?, ?> getMap(Map<?, ?> map, String key) {
		if (map != null && map.get(key) instanceof Map) {
			return (Map<?, ?>) map.get(key);
		}
		return null;
	}

}
