/*
 * Sends a form's data to a server with a PUT request. start stores the endpoint and reports
 * readiness; onComponentsReady registers for the confirm button's event; a matching event makes
 * getFormData ask the form component for its data. The form's reply comes back through
 * onMessageRecived, which sends the string and shows a dialog built from the parsed response.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.NavigationHelper;
import com.zentetix.framework.R;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class OrioFormSendDataComponent
        extends MIABaseServiceComponent {
    /**
     * Empty until start copies the endpoint from the args.
     */
    private String url = "";

    public void onDataChanged(String targetId, DataModel data, boolean next) {
    }

    public void onParamsRequired() {
    }

    public void onDataRequired(List<NameValuePair> params, boolean next) {
    }

    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    public void onComponentsReady() {
        // Subscribes this component to the confirm button's event so that onEventDispatched is
        // called on a click.
        this.onMIADataDispatcherListener.onRegisterComponentEvent(this.component.getUid(), "", this.component.getArgs().getConfirm_button_id());
    }

    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {
    }

    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {
        // Ids are compared case-insensitively; events from other components are ignored.
        if (componentId.compareToIgnoreCase(this.component.getArgs().getConfirm_button_id()) == 0) {
            getFormData();
        }
    }

    private void getFormData() {
        // The payload is the form serialization policy and the trigger is "getData"; it is
        // addressed by id to the configured form component.
        MessageModel messageModel = new MessageModel();

        messageModel.setMessage(this.component.getArgs().getForm_serialization_policy());
        messageModel.setTrigger_event("getData");
        messageModel.setSender_component_name(this.component.getName());

        this.onMessageDispatcherListener.dispatchMessageByComponentId(this.component.getArgs().getForm_component_id(), messageModel);
    }

    public void onDispatchSegue(String routeId, int data_source_position) {
    }

    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // The request is sent only for a MessageModel whose extra info is a String and whose
        // message equals "onSerializedFormData", ignoring case; any other message returns null
        // with no effect.
        if ((message instanceof MessageModel)) {
            MessageModel messageModel = (MessageModel) message;
            Object extraInfo = messageModel.getExtra_info();
            String msg = Utils.parseObjectToString(messageModel.getMessage());
            if ((extraInfo instanceof String)) {
                if (msg.compareToIgnoreCase("onSerializedFormData") == 0) {
                    HttpBackgroundThread httpBackgroundThread = new HttpBackgroundThread(
                            getActivity(), this.url, new HttpBackgroundThread.OnDownloadListener() {
                        public void onJSONDownloadListener(ResponseObject resp, Class<?> cls,
                                                           String url, String tag) {
                            // The response stream is read to a string before the switch to the UI
                            // thread, which then only parses it and shows the dialog.
                            String val = Utils.inputStreamToString(resp.getInputStream());

                            OrioFormSendDataComponent.this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    HashMap<String, Object> map = JSONParser.getInstance().parse(val, HashMap.class);
                                    String native_val = OrioFormSendDataComponent.this.activity.getString(R.string.registration_ok);
                                    // Dialog text: registration_ok by default, replaced by
                                    // error.message when present, and by data_sent_with_success
                                    // when the channel is "contest", which wins over the error
                                    // text.
                                    LinkedTreeMap<String, Object> error = map.get("error") != null ? (LinkedTreeMap) map.get("error") : new LinkedTreeMap();

                                    if (error.containsKey("message")) {
                                        native_val = (String) error.get("message");
                                    }
                                    String channel = map.get("channel") != null ? (String) map.get("channel") : "";

                                    if (channel.equalsIgnoreCase("contest")) {
                                        native_val = OrioFormSendDataComponent.this.activity.getString(R.string.data_sent_with_success);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrioFormSendDataComponent.this.activity);

                                    builder.setMessage(native_val);
                                    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The activity is closed only when it is a child
                                                // container; any exception from the check is
                                                // swallowed and the dialog is dismissed in every
                                                // case.
                                                if (NavigationHelper.isChildContainer(OrioFormSendDataComponent.this.activity)) {
                                                    OrioFormSendDataComponent.this.activity.finish();
                                                }
                                            } catch (Exception e) {
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            });
                        }

                        public void onImageDownloadComplete(ResponseObject responseObject,
                                int arraySize, int actualPos, Class<?> cls, String url, String tag) {
                        }

                        public void onError(ResponseObject responseObject, Class<?> cls, String url) {
                        }
                    });
                    // Request mode, response type and body must all be set before run.
                    httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_PUT_STRING_MODE);
                    httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
                    httpBackgroundThread.setEntity((String) extraInfo);
                    httpBackgroundThread.run();
                }
            } else {
                return null;
            }
        }
        return null;
    }

    public void start() {
        // The endpoint is read here, so a request made before start goes to an empty URL.
        this.url = this.component.getArgs().getEnd_point();

        this.onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    public boolean canReturnData() {
        return false;
    }

    public String getTargetId() {
        return null;
    }

    public String onTargetUidRequested() {
        return getTargetId();
    }
}
