package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;

import java.util.ArrayList;

/**
 * Turns the fields of a form (each answering its group, name and value) into the payload a
 * policy defines.
 */
public abstract class FormSerializationPolicy {

	protected ArrayList<FormSerializationListener> formSerializationListeners;

	public FormSerializationPolicy(ArrayList<FormSerializationListener> formSerializationListeners) {
		this.formSerializationListeners = formSerializationListeners;
	}

	public abstract Object serializeForm();

}
