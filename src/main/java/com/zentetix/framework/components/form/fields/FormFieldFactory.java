/*
 * Maps a field description's control_type, compared case-insensitively, to the matching FormField
 * subclass: "textfield", "toggle" or "button".
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

public class FormFieldFactory {

	public static FormField createFormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain) {
		FormField formField = null;
		if (field != null && field.has("control_type")) {
			if (field.optString("control_type").equalsIgnoreCase("textfield")) {
				formField = new FormTextField(miaFormComponent, context, container, field, allows_responder_chain);
			} else if (field.optString("control_type").equalsIgnoreCase("toggle")) {
				formField = new FormToggle(miaFormComponent, context, container, field, allows_responder_chain);
			} else if (field.optString("control_type").equalsIgnoreCase("button")) {
				formField = new FormButton(miaFormComponent, context, container, field, allows_responder_chain);
			}
		}
		// Returns null for a null field, a missing control_type or any other type name, so callers
		// must check the result before using it.
		return formField;
	}
	
}
