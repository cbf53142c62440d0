/*
 * Reapplies, when the container resumes, a filter saved in the object store under
 * "dismissSegueData". start() clears that entry, so only data stored after this component starts
 * can be reapplied. On resume it asks the "mia.data_source.filter" component for its filter name
 * and looks that name up in the stored map, falling back to the configured see-all param. It then
 * sends the pair found back to the same component as "adapter.did_perform".
 */
package com.zentetix.framework.components;

import com.zentetix.framework.objectstore.ObjectStore;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIACategoryFilter extends MIABaseServiceComponent {

    ObjectStore objectStore;

    @Override
    public void start() {
        objectStore = new ObjectStore(getContext());
        // Clearing on start drops any stored data left from before this component started.
        objectStore.remove("dismissSegueData");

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
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request;
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        } else {
            request = new MessageModel();
        }
        if (request.getTrigger_event().equalsIgnoreCase("container.on_resume")) {
            MessageModel get_filter_name = new MessageModel(null, null, "adapter.get_filter_name");
            // The filter component answers with the parameter name it filters on; a null or empty
            // answer stops the handling.
            String output_filter_name = (String) messageDispatcher.dispatchMessageByComponentName("mia.data_source.filter", get_filter_name);

            if (output_filter_name != null && output_filter_name.length() > 0) {

                if (objectStore.contains("dismissSegueData")) {
                    HashMap<String, Object> data = objectStore.get("dismissSegueData", HashMap.class);
                    String key = null;
                    String value = null;
                    // The filter name has precedence over the see-all param. For example, stored
                    // {"category_id": 42} with filter name "category_id" yields the pair
                    // category_id=42. A null stored value counts as absent.
                    if (data.containsKey(output_filter_name) && data.get(output_filter_name) != null) {
                        key = output_filter_name;
                        value = data.get(output_filter_name).toString();
                    } else if (data.containsKey(component.getArgs().getSee_all_param()) && data.get(component.getArgs().getSee_all_param()) != null) {
                        key = component.getArgs().getSee_all_param();
                        value = data.get(component.getArgs().getSee_all_param()).toString();
                    }
                    // If neither key has a value, no message is sent.
                    if (key != null && value != null) {
                        BasicNameValuePair nameValuePair = new BasicNameValuePair(key, value);
                        MessageModel did_perform = new MessageModel(nameValuePair, null, "adapter.did_perform");
                        messageDispatcher.dispatchMessageByComponentName("mia.data_source.filter", did_perform);
                    }

                }
            }
        }
        return null;
    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }
}
