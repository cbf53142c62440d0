/*
 * Returns a marker-view binder for a binding name matched ignoring case. Unlike the location
 * factory, it returns null for a null or unknown name, so callers must handle that case.
 */
package com.zentetix.framework.components.policies;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAMarkerViewBinderFactory {
	
	public static MIABaseMarkerViewBinder getBinder(Context context, String bindingName, ArrayList<HashMap<String, Object>> data) {
		if (bindingName != null) {
			if (bindingName.compareToIgnoreCase("casa.it_listing") == 0) {
				// home_listing
				return new CasaItMarkerViewBinder(context, data);
			}
		}
		
		return null;
	}
	
}
