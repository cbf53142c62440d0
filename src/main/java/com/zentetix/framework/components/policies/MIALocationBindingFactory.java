/*
 * Picks the location binder for a binding name. One name, matched ignoring case, selects the
 * listing binder; null or any other name falls back to the default binder, so the result is never
 * null.
 */
package com.zentetix.framework.components.policies;

import java.util.ArrayList;
import java.util.HashMap;

public class MIALocationBindingFactory {

	public static MIABaseBindingLocation getBinding(String bindingName, ArrayList<HashMap<String, Object>> data) {
		// init
		MIABaseBindingLocation binder = null;
		
		if (bindingName != null) {
			if (bindingName.compareToIgnoreCase("casa.it_listing") == 0) {
				// home_listing
				binder = new CasaItLocationBinder(data);
			}
		}
		
		if (binder == null) {
			binder = new MIADefaultLocationBinder(data);
		}
		
		// return binder
		return binder;
	}
	
}
