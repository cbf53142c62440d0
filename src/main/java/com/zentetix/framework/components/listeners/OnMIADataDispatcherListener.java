/*
 * Contract for routing data between components by component id and target id: readiness notices,
 * pulling data from a component or requesting it for one, pushing a DataModel to one component, to
 * all components targeting an id, or to a target, plus event dispatch, retrieved parameters and
 * event registration. Most data calls carry an isModal flag alongside the payload.
 */
package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.DataModel;

import java.util.List;

import org.apache.http.NameValuePair;

public interface OnMIADataDispatcherListener {

    public void onComponentReady(String componentId);
    public Object onRequestDataToComponent(String componentId, String targetId);
    public void onRequestComponentData(String componentId, String targetId, boolean isModal);
    public void onDataChangedToComponent(String componentId, String targetId, DataModel data, boolean isModal);
    public void onDataChangedToAllTargeting(String targetId, DataModel data, boolean isModal);
    public void onDataChanged(String targetId, DataModel data, boolean isModal);
    public void onComponentEventDispatched(String componentId, String event, String ExtraData);
    public void onParamsRetrived(String componentId, String targetUId, List<NameValuePair> param);
    public void onRegisterComponentEvent(String componentId, String event, String extraData);
}
