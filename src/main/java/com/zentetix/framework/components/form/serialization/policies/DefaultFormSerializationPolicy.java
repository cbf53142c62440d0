/*
 * Serializes fields into JSON grouped by group name. Distinct groups are gathered first, then each
 * group gets a map from field name to value, and the whole map of groups is encoded with
 * JSONParser.
 */
package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.components.form.fields.FormSerializationListener;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultFormSerializationPolicy extends FormSerializationPolicy {

	public DefaultFormSerializationPolicy(ArrayList<FormSerializationListener> formSerializationListeners) {
		super(formSerializationListeners);
	}

	@Override
	public Object serializeForm() {
		// build list of groups in this view
		ArrayList<String> groups = new ArrayList<String>();
		for (FormSerializationListener formSerializationListener : this.formSerializationListeners) {
			// Each group name is added only once, however many fields share it.
			if (!groups.contains(formSerializationListener.onGroupRequested())) {
				groups.add(formSerializationListener.onGroupRequested());
			}
		}
		
		HashMap<String, Object> groupsPairs = new HashMap<String, Object>();
		for (String group : groups) {
			HashMap<String, Object> groupPairs = new HashMap<String, Object>();
			for (FormSerializationListener formSerializationListener : this.formSerializationListeners) {
				// This match is case-sensitive, like the group collection above, so groups
				// differing only in case each receive only their own fields.
				if (formSerializationListener.onGroupRequested().equals(group)) {
					// A repeated field name in one group keeps the later field's value; for
					// example (g1,a,"x"), (g2,b,"1"), (g1,a,"y") gives {g1:{a:"y"}, g2:{b:"1"}}.
					groupPairs.put(formSerializationListener.onFieldRequested(), formSerializationListener.onValueRequested());
				}
			}
			groupsPairs.put(group, groupPairs);
		}
		return JSONParser.getInstance().encode(groupsPairs);
	}
}
