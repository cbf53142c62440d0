package com.zentetix.framework.components.policies;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The marker view binder of Casa.it listings: MIALocationComponent hands it, with the tapped row's
 * position, to the bottom annotation component, which shows that listing from these rows.
 */
public class CasaItMarkerViewBinder extends MIABaseMarkerViewBinder {

	public CasaItMarkerViewBinder(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}

}
