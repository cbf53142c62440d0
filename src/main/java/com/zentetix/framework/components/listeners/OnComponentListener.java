/*
 * Callback contract a component uses toward its host: announcing it is ready, asking for request
 * parameters, data, a target uid or another component's DataModel, and reporting data changes,
 * dispatched events and event-listener registrations.
 */
package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.DataModel;

import java.util.List;

import org.apache.http.NameValuePair;

public interface OnComponentListener {
    public void onComponentsReady();

    public void onParamsRequired();

    public void onDataRequired(List<NameValuePair> params, boolean currentLoad);

    public void onDataChanged(String id, final DataModel data, boolean currentLoad);

    public String onTargetUidRequested();

    public DataModel onDataRequestedByComponent(String componentId);

    public void onEventDispatched(String componentId, String event, String label);

    public void onRegisterEventListener(String componentId, String event, String contentExtra);
}
