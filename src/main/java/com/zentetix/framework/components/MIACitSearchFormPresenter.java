/*
 * Service component whose data, message and event callbacks are empty; it only reports readiness
 * and otherwise returns null or false, so it never supplies data to other components.
 */
package com.zentetix.framework.components;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIACitSearchFormPresenter extends MIABaseServiceComponent {
    @Override
    public void onDataChanged(String caller_id, DataModel data, boolean forward) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean forward) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String callerId) {
        return null;
    }

    @Override
    public void onDispatchSegue(String caller_id, int data_source_position) {

    }

    @Override
    public Object onMessageRecived(String caller_id, String caller_name, Object object) {
        return null;
    }

    @Override
    public void start() {
        // start() is where this service tells the dispatcher it is ready, using its configured
        // component's uid.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public String getTargetId() {
        // No target is set, so onTargetUidRequested, which delegates here, also yields null.
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String component_uid, String target_uid, String method_uid) {

    }

    @Override
    public void onEventDispatched(String component_uid, String target_uid, String method_uid) {

    }


}
