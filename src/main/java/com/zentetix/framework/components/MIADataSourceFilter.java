/*
 * Turns adapter and value messages into filterDataWithArgs requests for the datasource whose uid
 * is set in start. onMessageRecived compares three trigger events ignoring case.
 * adapter.get_filter_name returns the configured output filter name. adapter.did_perform and
 * setValue forward a one-element parameter list to the datasource and return null, as does any
 * other event.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIADataSourceFilter extends MIABaseServiceComponent {

    /**
     * Set in start; every filter request built in onMessageRecived is dispatched to this uid.
     */
    String datasource_uid;

    @Override
    public void start() {
        datasource_uid =  component.getArgs().getDatasource_uid();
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
    public DataModel onDataRequestedByComponent(String _o_component_id) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> _params, boolean _append) {

    }

    @Override
    public void onRegisterEventListener(String _u_id, String _a_id, String _event_id) {

    }

    @Override
    public void onEventDispatched(String _u_id, String _a_id, String _event_id) {

    }

    @Override
    public Object onMessageRecived(String _u_id, String _event_id, Object _extra_data) {

        String _return_object = null;
        // When _extra_data is not a MessageModel, a fresh empty MessageModel is used, and its
        // trigger event decides the branch.
        MessageModel message = new MessageModel();

        if(_extra_data instanceof MessageModel) {
            message = (MessageModel) _extra_data;
        }

        String event = message.getTrigger_event();


        if(event.equalsIgnoreCase("adapter.get_filter_name")) {
            /* Il messaggio è stato inoltrato dall'Adapter per ottenere il nome da
            * far utilizzare al filtro. */
            _return_object = component.getArgs().getOutput_filter_name();
        } else if(event.equalsIgnoreCase("adapter.did_perform")) {

            /* Ottieni il valore applicato ed invia il messaggio filterDataWithArgs
            * al datasource.
            * */

            if(message.getMessage() != null && message.getMessage() instanceof BasicNameValuePair) {
                // Only a BasicNameValuePair payload is forwarded; any other payload type is
                // ignored. It is wrapped in a one-element list because filterDataWithArgs takes a
                // list of parameters.
                BasicNameValuePair param = (BasicNameValuePair) message.getMessage();
                ArrayList<BasicNameValuePair> list_param = new ArrayList<>();
                list_param.add(param);
                MessageModel perform_dismiss_from_container = new MessageModel(list_param, null, "filterDataWithArgs");
                messageDispatcher.dispatchMessageByComponentId(datasource_uid, perform_dismiss_from_container);
            }
        }
        else if(event.equalsIgnoreCase("setValue")) {
            if(message.getMessage() != null && message.getMessage() instanceof HashMap) {
                // MI ARRIVA UN VALORE IN HASMAP POPOLATO DA IMPOSTARE.
                ArrayList<BasicNameValuePair> list_param = new ArrayList<>();
                // The whole map is JSON-encoded into a single string. For example, a two-entry map
                // becomes one pair whose name is the output filter name and whose value is the
                // encoded text.
                String value = JSONParser.getInstance().encode(message.getMessage());
                Debug.log("# ENCODED STRING WILL BE : "+value);
                list_param.add(new BasicNameValuePair(component.getArgs().getOutput_filter_name(), value));
                MessageModel perform_dismiss_from_container = new MessageModel(list_param, null, "filterDataWithArgs");
                messageDispatcher.dispatchMessageByComponentId(datasource_uid, perform_dismiss_from_container);
            }
        }
        // Non-null only for adapter.get_filter_name; all other events return null.
        return _return_object;
    }

    @Override
    public void onDispatchSegue(String tag, int data_source_position) {

    }
}
