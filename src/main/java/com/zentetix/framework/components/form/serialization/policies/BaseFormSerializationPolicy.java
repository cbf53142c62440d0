package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseFormSerializationPolicy extends FormSerializationPolicy {

	public BaseFormSerializationPolicy(ArrayList<FormSerializationListener> formSerializationListeners) {
		super(formSerializationListeners);
	}

	@Override
	public Object serializeForm() {
		// build list of groups in this view
		ArrayList<String> groups = new ArrayList<String>();
		for (FormSerializationListener formSerializationListener : this.formSerializationListeners) {
			// Groups are gathered in first-seen order with an exact, case-sensitive match.
			if (!groups.contains(formSerializationListener.onGroupRequested())) {
				groups.add(formSerializationListener.onGroupRequested());
			}
		}
		
		HashMap<String, Object> groupsPairs = new HashMap<String, Object>();
		for (String group : groups) {
			HashMap<String, Object> groupPairs = new HashMap<String, Object>();
			for (FormSerializationListener formSerializationListener : this.formSerializationListeners) {
				// This comparison ignores case. Fields in groups "G" and "g" therefore both land
				// in each of the two group maps.
				if (formSerializationListener.onGroupRequested().equalsIgnoreCase(group)) {
					// A repeated field name within a group keeps only the last field's value.
					groupPairs.put(formSerializationListener.onFieldRequested(), formSerializationListener.onValueRequested());
				}
			}
			groupsPairs.put(group, groupPairs);
		}
		return groupsPairs;
	}
}
