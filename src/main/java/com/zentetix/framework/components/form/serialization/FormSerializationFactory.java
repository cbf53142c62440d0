/*
 * Chooses a serialization policy by name for a list of fields and returns that policy's result.
 */
package com.zentetix.framework.components.form.serialization;

import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.components.form.serialization.policies.BaseFormSerializationPolicy;
import com.zentetix.framework.components.form.serialization.policies.DefaultFormSerializationPolicy;

import java.util.ArrayList;

public class FormSerializationFactory {

	public static Object serializeForm(String policy, ArrayList<FormSerializationListener> formSerializationListeners) {
		if (policy != null && formSerializationListeners != null) {
			// Only "default", ignoring case, yields the JSON-encoded output. Any other name gets
			// the base policy's nested map, and a null name or null list returns null.
			if (policy.equalsIgnoreCase("default")) {
				return new DefaultFormSerializationPolicy(formSerializationListeners).serializeForm();
			} else {
				return new BaseFormSerializationPolicy(formSerializationListeners).serializeForm();
			}
		}
		return null;
	}
	
}
