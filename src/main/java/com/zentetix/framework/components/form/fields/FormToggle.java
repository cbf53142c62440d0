/*
 * Checkbox field with a text label. getView finds the label and checkbox in the inflated template
 * by id, sets the label from the localized placeholder and the initial state from default, and
 * reports state changes to the form component. Only a checked box passes validation, and the box
 * serializes as "1" or "0".
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormToggle extends FormField {

	private TextView label;
	private CheckBox toggle;
	
	public FormToggle(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain) {
		super(miaFormComponent, context, container, field, allows_responder_chain);
	}
	
	@Override
	public View getView() {
		super.getView();
		
		this.label = (TextView) this.view.findViewById(R.id.label);
		this.toggle = (CheckBox) this.view.findViewById(R.id.toggle);
		
		this.label.setText(StringUtils.localize(this.context, this.field.optString("placeholder")));
		// Only a default of exactly 1 starts checked; a missing or other value leaves the box
		// unchecked.
		this.toggle.setChecked(this.field.optInt("default") == 1 ? true : false);
		
		this.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				miaFormComponent.onUpdate();
			}
		});
		
		// set field_label as a button which launches the controller associated in args
		this.view.findViewById(R.id.label).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an args object the tap does nothing; otherwise ctrl_instance_id picks
				// the controller that the form component loads.
				JSONObject args = field.optJSONObject("args");
				if (args == null) {
					return;
				}
				String instance_id = args.optString("ctrl_instance_id");
				miaFormComponent.loadControllerByInstanceId(instance_id);
			}
		});
		
		return this.view;
	}
	
	@Override
	public void styleView() {
		super.styleView();
	}

	@Override
	public boolean checkFieldValidity() {
		return this.toggle.isChecked() ? true : false;
	}
	
	@Override
	public String onValueRequested() {
		return this.toggle.isChecked() ? "1" : "0";
	}

}
