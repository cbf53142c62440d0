package com.zentetix.framework.components.policies;

import android.app.Activity;
import android.os.Bundle;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.components.form.serialization.FormSerializationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Turns the values collected from a form, together with the launching intent's extras and the
 * activity, into the text payload sent to the component that asked for the form data. This base
 * policy sends the values as JSON grouped by group name: {"group":{"field":"value",...},...}.
 * A policy that needs the extras or the activity overrides getSerializedData.
 */
public class MIABaseFormSerializationPolicy {

	protected ArrayList<FormSerializationModel> data = new ArrayList<FormSerializationModel>();
	protected Bundle activityContext;
	protected Activity activity;

	public void setData(ArrayList<FormSerializationModel> data) {
		this.data = data;
	}

	/**
	 * The extras of the intent that opened the form; null when it had none.
	 */
	public void setActivityContext(Bundle activityContext) {
		this.activityContext = activityContext;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getSerializedData() {
		// Groups and fields keep the order they were collected in. A repeated field name in a
		// group keeps the last value.
		LinkedHashMap<String, LinkedHashMap<String, String>> groups = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		if (data != null) {
			for (FormSerializationModel model : data) {
				LinkedHashMap<String, String> group = groups.get(model.getGroupName());
				if (group == null) {
					group = new LinkedHashMap<String, String>();
					groups.put(model.getGroupName(), group);
				}
				group.put(model.getFieldName(), model.getValue());
			}
		}
		return JSONParser.getInstance().encode(groups);
	}

}
