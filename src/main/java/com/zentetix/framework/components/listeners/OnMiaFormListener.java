/*
 * Form-level callbacks: a field reporting a key/value change and whether it is observable, data
 * collection through a serialization policy and key, and registration of observable fields.
 */
package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.policies.MIABaseFormSerializationPolicy;

public interface OnMiaFormListener {

    public void onFieldDataChanged(String key, String value, boolean isObservable);

    public void getData(MIABaseFormSerializationPolicy policy, String keyPolicy);

    public void onRegisterObservableFiled(String formId, String fieldId);
}
