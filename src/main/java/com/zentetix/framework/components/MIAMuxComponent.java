/*
 * A service component that wraps the list payload of a "setValue" message under a configured key
 * and forwards it to the component named "mia.data_source.filter". start reads the key and the
 * autoclean flag from the component args and then reports readiness. onMessageRecived does the
 * wrapping and forwarding, and every other callback is empty or returns a fixed value.
 */
package com.zentetix.framework.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAMuxComponent extends MIABaseServiceComponent {

    private String key = null;
    /**
     * A value of 1 clears the key after the first list message, so later messages are not
     * forwarded until start sets the key again.
     */
    private int autoclean = 0;
    /**
     * Created on first use and cleared for each message, so it never holds more than one key.
     */
    private HashMap<String, Object> map = null;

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
    public void start() {


        // The two reads use separate try blocks, so a failure reading the key does not stop the
        // autoclean read. Either failure leaves its default, null or 0.
        try {
            key = component.getArgs().getKey();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            autoclean = component.getArgs().getAutoclean();
        }catch (Exception e){
            e.printStackTrace();
        }

        onMIADataDispatcherListener.onComponentReady(component.getUid());

    }



    @Override
    public void onDataChanged(String component_id_dispatcher, DataModel model, boolean refresh) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean fetch_new_items) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String component_id) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }


    @Override
    public void onRegisterEventListener(String event, String component_branch_ui_id, String component_id_listener) {

    }



    @Override
    public void onEventDispatched(String event, String component_id_trigger, String component_name_trigger) {

    }

    @Override
    public void onDispatchSegue(String segue, int position) {

    }



    @Override
    public Object onMessageRecived(String component_reciver_id, String component_reciver_name, Object message) {


        // A message that is not a MessageModel is replaced by a fresh MessageModel.
        MessageModel messageModel = new MessageModel();
        if(message instanceof MessageModel){
            messageModel = (MessageModel)message;
        }

        // Only a "setValue" message with an ArrayList payload is handled. For example, with key
        // "ids" and payload [a, b], the filter receives {"ids":[a, b]} with trigger "setValue".
        // The method returns null in every case.
        if(messageModel.getTrigger_event().equalsIgnoreCase("setValue") && messageModel.getMessage() != null){
            if(messageModel.getMessage() instanceof ArrayList) {
                if(map == null){
                    map = new HashMap<>();
                }
                map.clear();
                if(key != null) {
                    map.put(key, messageModel.getMessage());

                    MessageModel msg = new MessageModel(map, null, "setValue");
                    messageDispatcher.dispatchMessageByComponentName("mia.data_source.filter", msg);
                }

                // The autoclean check runs even when the key was already null and nothing was
                // sent.
                if(autoclean == 1){
                    key = null;
                }
            }

        }



        return null;
    }



}
