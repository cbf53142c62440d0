/*
 * Opens a configured controller instance when a dispatch_segue message arrives. It takes the
 * detail data from the message, then merges in the search filters and a few values from the
 * current activity's intent. It then shows a loading view, builds the intent for the stored
 * instance id and starts it through NavigationFactory. start must run first, because it reads the
 * instance id and target uid from the args. The loading view is dismissed afterwards in every
 * case, and the result tells the sender whether the activity start was reached.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Intent;

import com.zentetix.framework.GenericTabActivity;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIASegueToInstanceComponent extends MIABaseServiceComponent {

    private DataModel dataModel;
    /**
     * Set by start; empty until then.
     */
    private String instance_id = "";
    private String target_uid = "";

    /**
     * Extras for the next screen. The field keeps its contents between dispatches.
     */
    private HashMap<String, Object> detailData = new HashMap<String, Object>();

    @Override
    public void onDataChanged(String requesterUid, DataModel dataModel, boolean newModule) {
        this.dataModel = dataModel;
    }

    @Override
    public void onParamsRequired() {
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isSynchronous) {

    }

    @Override
    public void onDispatchSegue(String segueRouterId, int position) {

    }

    @Override
    public Object onMessageRecived(String uid, String event, Object object) {

        if (object instanceof MessageModel) {

            MessageModel messageModel = (MessageModel) object;

            String trigger_event = messageModel.getTrigger_event();
            Object message = messageModel.getMessage();

            if (trigger_event.compareToIgnoreCase("dispatch_segue") == 0) {

                Debug.log("# SegueToInstance RECEIVED DISPATCH");

                boolean ret = false;
                HashMap<String, String> val = new HashMap<>();
                try {

                    Debug.log("# SegueToInstance: INSTANCE ID : " + instance_id);

                    // The incoming map is used directly, not copied, so the additions below also
                    // appear in the sender's map. A message that is not a map leaves the previous
                    // dispatch's data in place.
                    if (message != null && message instanceof HashMap<?, ?>) {
                        detailData = (HashMap<String, Object>) message;
                    }

                    if (detailData == null) {
                        detailData = new HashMap<String, Object>();
                    }

                    try {
                        MessageModel filtersRequest = new MessageModel();
                        filtersRequest.setTrigger_event("getFilters");

                        // The reply of the component named search is cast to a map. A null or
                        // non-map reply throws, which is caught, so the segue goes on without
                        // filters.
                        HashMap<String, Object> searchParams = (HashMap<String, Object>) getMessageDispatcher().dispatchMessageByComponentName("search", filtersRequest);


                        detailData.putAll(searchParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // These entries overwrite message or filter values that share the key. A value
                    // that is null in the current intent is skipped.
                    copyParameter(detailData, "legacy_args");
                    copyParameter(detailData, "lat");
                    copyParameter(detailData, "lng");
                    copyParameter(detailData, "context_args");

                    // The loading view is shown before the intent is built; the dismiss below
                    // follows in both outcomes.
                    val.clear();
                    val.put("loading", "loading");
                    onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

                    Intent intent = NavigationFactory.getInstance().getIntentByInstance(context, instance_id);


                    HashMap<String, Object> temp =  Utils.getBundleValues(intent);

                    // The target intent's own controller_args win over the ones in the detail data
                    if (temp != null && temp.containsKey("controller_args") && detailData != null && detailData.containsKey("controller_args")) {
                        detailData.remove("controller_args");
                    }

                    Utils.copyBundleValues(detailData, intent);



                    // Written after the detail data, so isChild is true even if that data held
                    // another value.
                    Utils.copyBundleValue("isChild", true, intent);

                    Debug.log("# ASKING PERMISSIONS FROM SEGUE TO INSTANCE");

                    // When the tab activity exists, it starts the new screen; otherwise this
                    // component's activity does.
                    Activity act = GenericTabActivity.getActivity();

                    NavigationFactory.getInstance().startActivityAfterPermissionRequests((act != null) ? act : getActivity(), intent);

                    // Reached only when every step above succeeded.
                    ret = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success or failure, so the loading view is dismissed in both cases.
                val.clear();
                val.put("dismiss", "dismiss");
                onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

                // Returns Boolean true or false for dispatch_segue; other events return null.
                return ret;
            }


        }

        return null;
    }

    @Override
    public void onEventDispatched(String componentUid, String viewUid, String action) {

    }

    @Override
    public void onRegisterEventListener(String componentId, String type, String value) {

    }

    @Override
    public void start() {
        instance_id = component.getArgs().getCtrl_instance_id();
        target_uid = component.getTarget_uid();

        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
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
    public String getTargetId() {
        return target_uid;
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    // Copies a value from the current activity's intent into the detail data as a string
    private void copyParameter(HashMap<String, Object> detailData, String param) {

        try {

            // A null value makes toString throw. The exception is caught, and the key is left out
            // of the detail data.
            Object ob = Utils.getBundleValue(getActivity().getIntent(), param);

            String dataRequestSource = ob.toString();

            detailData.put(param, dataRequestSource);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
