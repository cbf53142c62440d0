/*
 * Text input field. getView casts the inflated template to an EditText, sets its keyboard type
 * from data_type, applies the placeholder and label text, and reports every edit to the form
 * component. Validation and serialization read that EditText, so getView must be called before
 * checkFieldValidity or onValueRequested.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.EmailUtils;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormTextField extends FormField {

	private EditText editText;
	
	public FormTextField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain) {
		super(miaFormComponent, context, container, field, allows_responder_chain);
	}
	
	@Override
	public View getView() {
		this.editText = (EditText) super.getView();
		
		if (this.allows_responder_chain) {
			// When the responder chain is allowed, the keyboard's action key shows Done.
			this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		
		// A data_type of "email" gives an email keyboard, "number" the phone dial pad and
		// "password" masked text; any other value gives plain text with autocomplete.
		this.editText.setInputType(this.field.optString("data_type").equalsIgnoreCase("email") ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : 
					this.field.optString("data_type").equalsIgnoreCase("number") ? InputType.TYPE_CLASS_PHONE : 
					this.field.optString("data_type").equalsIgnoreCase("password") ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
				
		if (this.field.has("placeholder")) {
			if (this.field.optString("placeholder").length() > 0) {
				this.editText.setHint(StringUtils.localize(this.context, this.field.optString("placeholder")));
			}
		}
		
		if (this.field.has("label")) {
			// The label becomes the initial text only when it is longer than one character, so a
			// one-letter label is not applied.
			if (this.field.optString("label").length() > 1) {
				this.editText.setText(StringUtils.localize(this.context, this.field.optString("label")));
			}
		}
		
		this.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke notifies the form component so it can react to the new contents.
				miaFormComponent.onUpdate();
			}

			@Override
			public void afterTextChanged(Editable s) {}

		});
		
		return this.editText;
		
	}
	
	@Override
	public void styleView() {
		super.styleView();
	}

	@Override
	public boolean checkFieldValidity() {
		boolean fieldValid = true;
		
		if (this.field.optString("data_type").equalsIgnoreCase("email")) {
			// Email fields need non-empty text that EmailUtils accepts. Other types only need
			// non-empty text, so "a" passes but "" fails.
			if (!(this.editText.getText().toString().length() > 0 && EmailUtils.isValidAddress(this.editText.getEditableText().toString()))) {
				fieldValid = false;
			}
		} else {
			if (this.editText.getText().toString().length() > 0) {
				fieldValid = true;
			} else {
				fieldValid = false;
			}
		}
		
		return fieldValid;
	}
	
	@Override
	public String onValueRequested() {
		return this.editText.getText().toString();
	}

}
