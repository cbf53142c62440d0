/*
 * Never reads either argument and always returns null, so callers must handle a null View.
 */
package com.zentetix.framework.components.listviewconfiguration;

import android.view.View;

import java.util.HashMap;

public class MIAListViewConfigurationFactory {

    public static View getView(HashMap<String, Object> data, HashMap<String, Object> options) {

        View view = null;

        return view;
    }

}
