package com.zentetix.framework.components.policies;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The marker view binder of Casa.it listings (annotation binding "casa.it_listing"). It keeps the
 * listing rows the pins were placed for; MIALocationComponent sends it with a "show" message to
 * the bottom annotation component (cit.bottom_announce_annotation).
 */
public class CasaItMarkerViewBinder extends MIABaseMarkerViewBinder {

	public CasaItMarkerViewBinder(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}

}
