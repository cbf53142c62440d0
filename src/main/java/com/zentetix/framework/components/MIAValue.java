/*
 * Holds a fixed value from the component's arguments and forwards that value to its target
 * component when told to dispatch a segue. start reads the value and then reports ready, even if
 * reading fails. Only a MessageModel whose event is dispatch_segue, matched ignoring case, causes
 * a send. The handler returns null in every case.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.utils.Debug;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIAValue extends MIABaseServiceComponent {

    /**
     * Set once in start; stays null when the arguments are missing.
     */
    private Object value;
    @Override
    public void start() {
        try{
            value = this.component.getArgs().getValue();
        }catch(Exception e){
            e.printStackTrace();
        }

        this.onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return null;
    }

    @Override
    public void onDataChanged(String target_uid, DataModel dataModel, boolean append_mode) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String target_uid) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public void onEventDispatched(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public Object onMessageRecived(String master_id, String child_ref, Object object) {

        Debug.log("# MIAVALUE HAS RECEIVED A MESSAGE : " + ((object != null)?object.toString():"<null>") + ", DISPATCHING TO " + this.component.getTarget_uid());
        MessageModel message = new MessageModel();
        // Any object that is not a MessageModel is replaced by an empty MessageModel.
        if(object instanceof MessageModel){
            message = (MessageModel) object;
        }

        // The incoming message's payload is dropped, and the target receives this.value under a
        // new dispatch_segue message instead.
        if(message.getTrigger_event().compareToIgnoreCase("dispatch_segue") == 0){
            MessageModel dispatch_segue = new MessageModel(null, null, "dispatch_segue");
            dispatch_segue.setMessage(this.value);
            this.onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(), dispatch_segue);
        }
        return null;
    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }
}
