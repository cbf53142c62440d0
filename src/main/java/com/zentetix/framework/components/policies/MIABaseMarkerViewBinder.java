package com.zentetix.framework.components.policies;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds what a map annotation view is built from: the context and the data source rows the markers
 * were placed for. The concrete binder is chosen by name in MIAMarkerViewBinderFactory and handed
 * to the annotation component.
 */
public abstract class MIABaseMarkerViewBinder {

	protected Context context;
	protected ArrayList<HashMap<String, Object>> data;

	protected MIABaseMarkerViewBinder(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

}
