/*
 * Serves a list of rows taken from the shared "mia.context" component and pushes it to every
 * component that targets this one. A load starts on onDataRequired or on a "dataRequested" or
 * "filterDataWithArgs" message. It shows the "loading_view", asks "mia.context" for its context,
 * parses the context_args JSON into rows in dataModel, hides the loading view, and broadcasts the
 * model. Other messages replace the rows ("setData"), read them ("getData") or forward a segue to
 * the targeting components.
 */
package com.zentetix.framework.components;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * MIAServiceComponent from an MIA App project.
 *
 * Reads the list values from the context component and dispatches them
 * as a DataModel to all components targeting this one.
 */

public class MIAList extends MIABaseServiceComponent {

    /**
     * Rows shared by loading, setData and getData. A load resets it to null first and always
     * leaves it non-null.
     */
    private DataModel dataModel;

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void start() {
        // notify the dispatcher that this component is ready
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onDataChanged(String id_component, DataModel json, boolean next) {
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> inputs_params, boolean request_mode) {
        // The input params are ignored, and request_mode is passed on as the "next" flag of the
        // broadcast.
        getDataAsMiaList(request_mode);
    }

    @Override
    public DataModel onDataRequestedByComponent(String id_component) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String eventname, String component_id_to_listen, String method_name) {
    }

    @Override
    public void onEventDispatched(String eventname, String componentName_where_to_trigger, String method_name) {

    }

    @Override
    public Object onMessageRecived(String id_component, String component_name, Object message) {

        MessageModel request = new MessageModel();
        Object toReturn = null;

        if (message instanceof  MessageModel) {
            request = (MessageModel)message;
        }

        boolean next;
        String trigger_event = request.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("dataRequested")) {
            Object next_object = request.getExtra_info();

            next = false;
            // "next" is true only for a String extra equal to "TRUE", ignoring case. For example,
            // extra_info Boolean.TRUE gives false because it is not a String.
            if (next_object != null && next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            getDataAsMiaList(next);
            toReturn = true;
        }else if(trigger_event.equalsIgnoreCase("dispatch_segue")){
            request.setTrigger_event("segue_perform_with_data");
            getMessageDispatcher().dispatchMessageToAllTargeting(component.getUid(), request);
        }else if(trigger_event.equalsIgnoreCase("filterDataWithArgs")){
            Object next_object = request.getExtra_info();

            next = false;
            if (next_object != null && next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            getDataAsMiaList(next);
            toReturn = true;
        }else if(trigger_event.equalsIgnoreCase("setData")){
            // Only an ArrayList replaces the rows. Nothing is broadcast, so targets see the new
            // rows only when they ask with "getData" or after the next load.
            if(request.getMessage()!=null && request.getMessage() instanceof ArrayList){
                if(dataModel==null){
                    dataModel = new DataModel();
                }
                dataModel.setData((ArrayList<HashMap<String, Object>>)request.getMessage());
            }
        }else if(trigger_event.equalsIgnoreCase("getData")){
            if(dataModel!=null && dataModel.getData()!=null){
                return dataModel.getData();
            }else{
                // Callers never get null: when there are no rows, a new empty list is returned.
                return new ArrayList<Object>();
            }
        }
        return toReturn;
    }

    @Override
    public void onDispatchSegue(String id_segue_router, int data_source_position) {

    }

    @Override
    public String getTargetId() {
        // Has no single target, since results go to every component targeting this one through its
        // uid.
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return null;
    }

    private void getDataAsMiaList(boolean next){
        Debug.log("# MIADataSource.getDataAsMiaList() START");
        // Cleared so that a missing or unreadable context ends in an empty model at the null check
        // below, not in stale rows.
        dataModel = null;

        HashMap<String, String> loadingPayload = new HashMap<String, String>();
        loadingPayload.put("loading", "loading");

        onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", loadingPayload);

        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("getContext");

        Object objectRetorned = getMessageDispatcher().dispatchMessageByComponentName("mia.context", messageModel);
        // A null or non-HashMap reply skips parsing and leads to an empty model being broadcast.
        if(objectRetorned!=null && objectRetorned instanceof HashMap){
            try {
                HashMap<String, Object> contexRetorned = (HashMap<String, Object>)objectRetorned;
                HashMapUtils.printObjectMap(contexRetorned);
                // context_args is a JSON string shaped like
                // {"data":{"values":[{"nameValuePairs":{...}}, ...]}}, and each value becomes one
                // row.
                String context_args_string = contexRetorned.get("context_args").toString();
                HashMap<String, Object> context_args = JSONParser.getInstance().parse(context_args_string, HashMap.class);
                LinkedTreeMap<String, Object> context_object = (LinkedTreeMap<String, Object>) context_args.get("data");
                ArrayList<LinkedTreeMap<String,Object>> values = (ArrayList<LinkedTreeMap<String,Object>>)context_object.get("values");

                // The model is created before the loop, so a failure on the third value still
                // keeps the first two rows.
                dataModel = new DataModel();
                for( int i=0; i< values.size(); i++ ){
                    LinkedTreeMap<String,Object> element = values.get(i);
                    LinkedTreeMap<String, Object> elementData = (LinkedTreeMap<String, Object>) element.get("nameValuePairs");
                    HashMap<String, Object> dataModelElement = HashMapUtils.linkedTreeMapToHashMap(elementData);

                    // Values with an empty nameValuePairs map are dropped: three values, one of
                    // them empty, give two rows.
                    if(dataModelElement.size()>0){
                        dataModel.getData().add(dataModelElement);
                    }
                }

                DataModel.print(dataModel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Guarantees targets always receive a model, which is empty after any failure.
        if(dataModel==null){
            dataModel = new DataModel();
        }

        HashMap<String, String> dissmisPayload = new HashMap<String, String>();
        dissmisPayload.put("dismiss", "dismiss");

        // The dismiss is sent on every path, because parse errors are caught above, so the loading
        // view is always hidden again.
        onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", dissmisPayload);

        getDataDispatcher().onDataChangedToAllTargeting(component.getUid(), dataModel, next);
    }
}
