package com.zentetix.framework.components.form.serialization;

/**
 * One collected form value: the field name, the group it belongs to and its text.
 */
public class FormSerializationModel {

	private String fieldName;
	private String groupName;
	private String value;

	public FormSerializationModel() {
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
