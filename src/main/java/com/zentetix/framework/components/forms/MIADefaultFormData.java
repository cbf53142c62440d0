/*
 * Fallback form for unrecognised names: updateView does nothing, so parentView is left exactly as
 * it was.
 */
package com.zentetix.framework.components.forms;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zentetix.framework.components.DataModel;

public class MIADefaultFormData extends BaseFormData {

	public MIADefaultFormData(Activity activity, LinearLayout parentView, DataModel dataModel) {
		super(activity, parentView, dataModel);
	}

	@Override
	public void updateView() {

	}

}
