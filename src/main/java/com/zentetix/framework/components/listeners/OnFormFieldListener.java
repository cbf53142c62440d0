/*
 * Callbacks a form field exposes: reporting a changed value with its constraints and validity,
 * visibility changes, bulk data loading, serialization by id and queries for the field's current
 * value.
 */
package com.zentetix.framework.components.listeners;

import java.util.HashMap;

public interface OnFormFieldListener {

    public void onFieldDataChanged(String newValue, String constraints, boolean invalid);

    public void onChangeVisibility(boolean visibility);

    public void onDataLoading(HashMap<String, Object> data);

    public String onSerializedData(String id);

    public Object onFieldDataRequested();
}
