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
				// This comparison is case-sensitive, matching how groups are gathered above,
				// so fields in groups "G" and "g" land only in their own group map.
				if (formSerializationListener.onGroupRequested().equals(group)) {
					// A repeated field name within a group keeps only the last field's value.
					groupPairs.put(formSerializationListener.onFieldRequested(), formSerializationListener.onValueRequested());
				}
			}
			groupsPairs.put(group, groupPairs);
		}
		return groupsPairs;
	}
}
