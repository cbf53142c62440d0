/*
 * Lets a serializer read each field's group, key and current value.
 */
package com.zentetix.framework.components.form.fields;

public interface FormSerializationListener {

	String onFieldRequested();
	String onValueRequested();
	String onGroupRequested();
	
}
