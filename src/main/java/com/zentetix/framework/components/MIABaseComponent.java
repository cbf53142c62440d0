/*
 * Provides a no-op base for the component, service, session and message listener interfaces. Every
 * callback is empty, and those that return a value return null, so a subclass overrides only the
 * callbacks it needs and keeps null answers for the rest.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMessageListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;
import com.zentetix.framework.components.listeners.OnSessionChangeListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIABaseComponent implements OnComponentListener, OnServiceComponentListener, OnSessionChangeListener, OnMessageListener {


    @Override
    public void onDataChanged(String targetId, DataModel dataModel, boolean hasNext) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentId) {
        // Returning null means a subclass provides no data to other components unless it overrides
        // this.
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public String onTargetUidRequested() {
        // A subclass has no target uid unless it overrides this.
        return null;
    }

    @Override
    public void onRegisterEventListener(String eventTrigger, String actionTrigger, String databridge_uid) {

    }

    @Override
    public void onEventDispatched(String event_trigger, String action, String databridge_uid) {

    }

    @Override
    public Object onMessageRecived(String MessageTriggerEvent, String component_uid, Object messageModel) {
        // Messages get a null reply by default.
        return null;
    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }


}
