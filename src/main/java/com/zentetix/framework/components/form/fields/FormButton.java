/*
 * Represents a button in a form: it reuses the base field's template inflation and styling
 * unchanged, always passes validation and contributes an empty string as its serialized value.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

public class FormButton extends FormField {

	public FormButton(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain) {
		super(miaFormComponent, context, container, field, allows_responder_chain);
	}
	
	@Override
	public View getView() {
		return super.getView();
	}
	
	@Override
	public void styleView() {
		super.styleView();
	}

	@Override
	public boolean checkFieldValidity() {
		// There is no input to check, so a button never blocks form validity.
		return true;
	}
	
	@Override
	public String onValueRequested() {
		return "";
	}
	
}
