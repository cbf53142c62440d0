/*
 * Reads marker data from the list of string-keyed row maps kept by the base class. Each getter
 * takes the row at a position and turns it into a HashMap, copying it first when it is a Gson
 * LinkedTreeMap. It then reads fixed keys: "lat"/"lng" for the location, "name" then "title" for
 * the title, "address" then "subtitle" for the subtitle, and "image" then "picture" for the image.
 * The three text getters log their result and return null when anything throws.
 */
package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class MIADefaultLocationBinder extends MIABaseBindingLocation {

	/**
	 * Hands the rows to the base class, which keeps them in the inherited data field that every
	 * getter reads by position.
	 */
	public MIADefaultLocationBinder(ArrayList<HashMap<String, Object>> data) {
		super(data);
	}

	@Override
	public LatLng getLocation(int position) {
		// init
		LatLng latlng = null;

		// cast
		Object object = data.get(position);
		HashMap<String, Object> map = null;
		// Gson parses JSON objects into LinkedTreeMap, which is not a HashMap, so such rows are
		// copied into one before lookup.
		if (object instanceof LinkedTreeMap) {
			map = HashMapUtils.linkedTreeMapToHashMap((LinkedTreeMap<String, Object>) object);
		} else if (object instanceof HashMap) {
			map = (HashMap<String, Object>) object;
		}
		
		// get latlng
		Object lat = map.get("lat");
		Object lng = map.get("lng");
		// Both coordinates must have the same type: two Doubles or two Strings. A mix, such as a
		// Double lat with a String lng, falls through and returns null.
		if (lat instanceof Double && lng instanceof Double) {
			latlng = new LatLng((Double) lat, (Double) lng);
		} else if (lat instanceof String && lng instanceof String) {
			// A string that fails to parse leaves its coordinate at 0, so "45.1" with "abc" gives
			// (45.1, 0.0) rather than null. LatLng then clamps latitude to -90..90 and wraps
			// longitude.
			double _lat = 0;
			double _lng = 0;
			try {
				_lat = Double.parseDouble(lat.toString());
			} catch (Exception ex) {
			}
			try {
				_lng = Double.parseDouble(lng.toString());
			} catch (Exception ex) {
			}
			
			latlng = new LatLng(_lat, _lng);
		}
		
		// return
		return latlng;
	}

	@Override
	public String getTitle(int position) {
		try {
			Object object = data.get(position);
			HashMap<String, Object> map = null;
			if (object instanceof LinkedTreeMap) {
				map = HashMapUtils.linkedTreeMapToHashMap((LinkedTreeMap<String, Object>) object);
			} else if (object instanceof HashMap) {
				map = (HashMap<String, Object>) object;
			}
			
			// Starting empty lets the length checks make the first non-empty key win. For example,
			// "name" of "" with "title" of "Home" returns "Home".
			String title = "";

			if (title.length() == 0 && map.containsKey("name") && map.get("name") != null) {
				title = map.get("name").toString();
			}
			
			if (title.length() == 0 && map.containsKey("title") && map.get("title") != null) {
				title = map.get("title").toString();
			}
			
			Debug.log("# for title, returning : " + title);
			
			// Gives "" when neither key has text; null is only returned when an exception is
			// caught, such as for a position outside the list.
			return title;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String getSubtitle(int position) {
		try {
			Object object = data.get(position);
			HashMap<String, Object> map = null;
			if (object instanceof LinkedTreeMap) {
				map = HashMapUtils.linkedTreeMapToHashMap((LinkedTreeMap<String, Object>) object);
			} else if (object instanceof HashMap) {
				map = (HashMap<String, Object>) object;
			}
			
			// Same fallback as the title: "address" is used unless it is missing, null or empty,
			// then "subtitle" is tried.
			String subtitle = "";
			
			if (subtitle.length() == 0 && map.containsKey("address") && map.get("address") != null) {
				subtitle = map.get("address").toString();
			}
			
			if (subtitle.length() == 0 && map.containsKey("subtitle") && map.get("subtitle") != null) {
				subtitle = map.get("subtitle").toString();
			}
			
			Debug.log("# for description, returning : " + subtitle);
			
			return subtitle;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String getImage(int position) {
		try {
			Object object = data.get(position);
			HashMap<String, Object> map = null;
			if (object instanceof LinkedTreeMap) {
				map = HashMapUtils.linkedTreeMapToHashMap((LinkedTreeMap<String, Object>) object);
			} else if (object instanceof HashMap) {
				map = (HashMap<String, Object>) object;
			}

			// Prefers "image", then "picture"; whichever is used is returned as its toString text.
			String image = "";
			
			if (image.length() == 0 && map.containsKey("image") && map.get("image") != null) {
				image = map.get("image").toString();
			}
			
			if (image.length() == 0 && map.containsKey("picture") && map.get("picture") != null) {
				image = map.get("picture").toString();
			}
			
			Debug.log("# for image, returning : " + image);
			
			return image;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
