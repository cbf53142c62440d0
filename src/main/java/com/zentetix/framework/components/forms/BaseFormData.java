/*
 * Holds the activity, the target layout and the data model that each form subclass needs;
 * subclasses build or refresh their views inside parentView when updateView is called.
 */
package com.zentetix.framework.components.forms;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zentetix.framework.components.DataModel;

public abstract class BaseFormData {
	protected Activity activity;
	protected LinearLayout parentView;
	protected DataModel dataModel;
	
	public BaseFormData(Activity activity, LinearLayout parentView, DataModel dataModel) {
		this.activity = activity;
		this.parentView = parentView;
		this.dataModel = dataModel;
	}
	
	public abstract void updateView();
}
