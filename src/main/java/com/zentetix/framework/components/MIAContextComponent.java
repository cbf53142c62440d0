/*
 * start reads context_key from the args and then reports ready. Every answer is the return value
 * of onMessageRecived. It picks its behavior by trigger event, ignoring case, and returns null for
 * any other event.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/*
Event driven service component.

Returns values from the activity intent: the value of the key set as
context_key in controller_args, the value of a key passed as extra_info,
or all the intent values.
*/

public class MIAContextComponent extends MIABaseServiceComponent {


    /**
     * Empty unless the args supply a key; getValue looks up whatever this holds.
     */
    private String context_key = "";

    @Override
    public void start() {
        try {
            context_key = component.getArgs().getContext_key();
        }catch(Exception e){ e.printStackTrace();}
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        // No target uid, so the dispatcher has nothing to route data to from this component.
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return null;
    }

    @Override
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentUid) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String uiViewUid, String componentUid, String componentEventUid) {

    }

    @Override
    public void onEventDispatched(String uiViewUid, String componentUid, String componentEventUid) {

    }

    @Override
    public Object onMessageRecived(String componentUid, String componentEventUid, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel){
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();
        // extra_info is used as a lookup key through toString; a missing value becomes "".
        String extra_info = "";
        if (request.getExtra_info() != null)
            extra_info = request.getExtra_info().toString();

        Object response_obj = null;
        // compareToIgnoreCase returning 0 means the event names match, ignoring case.
        if (trigger_event.compareToIgnoreCase("getValue") == 0){
            //return value specified in controllerArgs.context_key
            response_obj = Utils.getBundleValue(getActivity().getIntent(), context_key);
            Debug.log("# getValue : returning " + response_obj + " from mia.context");
        }else if (trigger_event.compareToIgnoreCase("getValueOfKey") == 0){
            //return value specified in extra_info
            response_obj = Utils.getBundleValue(getActivity().getIntent(), extra_info);
            Debug.log("# getValueOfKey : returning " + response_obj + " from mia.context");
        } else if (trigger_event.compareToIgnoreCase("getContext") == 0){
            //return context
            HashMap<String, Object> objects = Utils.getBundleValues(getActivity().getIntent());
            // Returns every intent value as a map, not a single entry.
            response_obj = objects;
        }

        // null for unrecognized events, and also when a lookup finds nothing, as far as
        // getBundleValue returns null for missing keys.
        return response_obj;
    }

    @Override
    public void onDispatchSegue(String segueRouterUid, int dataSourceExpectedIndex) {

    }
}
