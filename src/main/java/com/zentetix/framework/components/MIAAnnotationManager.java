/*
 * Builds a service component that only announces itself ready. start reports its uid to the data
 * dispatcher, and every other callback is either empty or returns null or false, so it supplies no
 * data, target id or message replies.
 */
package com.zentetix.framework.components;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIAAnnotationManager  extends MIABaseServiceComponent {

    @Override
    public void start() {
        // Readiness is signalled as soon as start runs, with no data loaded first.
        onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    @Override
    public void onDataChanged(String targetId, DataModel dataModel, boolean next) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentId) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public String onTargetUidRequested() {
        // Resolves to null, because getTargetId always returns null here.
        return getTargetId();
    }

    @Override
    public String getTargetId() {
        return null;
    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        return null;
    }
}
