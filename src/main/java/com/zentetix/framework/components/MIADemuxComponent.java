/*
 * Reads a key from its arguments and answers getValue messages by asking the component named
 * mia.context for that key's value. start reports readiness even when the key cannot be read.
 * Target lookups return the component's target uid, and every other event returns null.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.utils.Debug;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIADemuxComponent extends MIABaseServiceComponent {

    /**
     * Starts empty and stays empty if reading the arguments throws, because start catches the
     * exception.
     */
    private String key = "";

    @Override
    public void start() {
        // The catch lets start reach onComponentReady even when the arguments cannot be read.
        try {
            key = component.getArgs().getKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }


    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onDataChanged(String _component_id, DataModel d, boolean should_trigger_update) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> _params, boolean _append) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String _o_component_id) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String _u_id, String _a_id, String _event_id) {

    }

    @Override
    public void onEventDispatched(String _u_id, String _a_id, String _event_id) {

    }

    @Override
    public Object onMessageRecived(String _u_id, String _event_id, Object _extra_data) {

        // A fresh empty MessageModel is used when _extra_data is not a MessageModel.
        MessageModel message = new MessageModel();

        if(_extra_data instanceof MessageModel) {
            message = (MessageModel) _extra_data;
        }

        String event = message.getTrigger_event();

        Object obj_return = null;

        // ---------------------------------------------------------------
        // Events catcher and responder.

        /*
         * event: getValue
         * return: Object
          */

        if(event.equalsIgnoreCase("getValue")) {
            // ask the mia.context component for the value of the key.
            MessageModel h_message = new MessageModel();
            h_message.setTrigger_event("getValueOfKey");
            h_message.setExtra_info(key);

            // Addressed by component name rather than uid. The reply is returned as received,
            // including null.
            Object response = messageDispatcher.dispatchMessageByComponentName("mia.context", h_message);

            obj_return = response;
            Debug.log("# getValue : returning " + obj_return + " from mia.demux");
        }

        // Null for every event except getValue.
        return obj_return;
    }

    @Override
    public void onDispatchSegue(String tag, int data_source_position) {

    }
}
