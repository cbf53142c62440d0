/*
 * Picks a form by a case-insensitive class name: only "MIAAwardSummaryFormData" gets the summary
 * form, and any other name, including null, whose NullPointerException is caught and printed, gets
 * the empty default form.
 */
package com.zentetix.framework.components.forms;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zentetix.framework.components.DataModel;

public class FormManager {
	public static BaseFormData getFormView(String modelProviderClass,
			Activity activity, LinearLayout parentView, DataModel dataModel) {
		try {
			if (modelProviderClass
					.equalsIgnoreCase("MIAAwardSummaryFormData")) {
				return new MIAAwardSummaryFormData(activity, parentView,
						dataModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MIADefaultFormData(activity, parentView, dataModel);
	}
}
