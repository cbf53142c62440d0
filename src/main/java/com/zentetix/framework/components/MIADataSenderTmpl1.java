/*
 * Connects a form component with a confirm button and posts the form's data to the endpoint given
 * in the component arguments. start reads the form and button ids and reports readiness.
 * onComponentsReady then gives the button a click listener and gives the form an UpdateListener.
 * The form's validation updates set the two flags that the click listener reads, so what a click
 * does depends on the last validation map received. A fully valid click fetches the form data as a
 * string and runs SendFormRequest on the thread pool. Its HTTP callbacks report the outcome
 * through showDialogWithText on the main thread.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.NavigationHelper;
import com.zentetix.framework.R;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIADataSenderTmpl1 extends MIABaseServiceComponent {

    /**
     * Handed to the form component in onComponentsReady. The map it receives only takes effect
     * when it carries both the areRequiredFieldsValid and areAllFieldsValid keys.
     */
    public static interface UpdateListener {
        public void onUpdated(HashMap<String, Boolean> validation);
    }

    /**
     * Holds the latest upload, so a click while it is still running can cancel it before a new one
     * starts.
     */
    private SendFormRequest sendFormRequest = null;
    private String form_component_id = null;
    private String confirm_button_id = null;

    /**
     * Both flags start false, so any click before the first validation update shows the privacy
     * alert.
     */
    private boolean areRequiredFieldsValid = false;
    private boolean areAllFieldsValid = false;

    @Override
    public void start() {
        // Both ids must be set here before onComponentsReady, which dispatches messages to each of
        // them.
        form_component_id = component.getArgs().getForm_component_id();
        confirm_button_id = component.getArgs().getConfirm_button_id();
        onMIADataDispatcherListener.onComponentReady(component.getUid());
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
        /* Invia il Listener ad implementare per fare il post */
        MessageModel message_set_get_data_listener = new MessageModel();
        // The button receives this listener under the event onClickInterfaceGiven and is expected
        // to call it on click.
        message_set_get_data_listener.setTrigger_event("onClickInterfaceGiven");
        message_set_get_data_listener.setExtra_info(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a failed required-field check shows the privacy alert,
                // then a failed all-field check asks the form for its dialog, and data is fetched
                // only when both flags are true.
                if(!areRequiredFieldsValid) {
                    AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
                    alert_builder.setMessage(getActivity().getString(R.string.accept_privacy));
                    alert_builder.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alert_builder.show();
                } else if(!areAllFieldsValid) {
                    /* Mostra un avviso che i campi non sono tutti validi */
                    MessageModel message_get_form_data = new MessageModel();
                    message_get_form_data.setTrigger_event("showDialog");
                    // The form shows its own warning; the dispatch result is ignored here.
                    messageDispatcher.dispatchMessageByComponentId(form_component_id, message_get_form_data);
                } else {
                    MessageModel message_get_form_data = new MessageModel();
                    message_get_form_data.setTrigger_event("getFormData");
                    // The extra info "default" goes to the form with getFormData, and the form
                    // reads it as it sees fit.
                    message_get_form_data.setExtra_info("default");
        /* Ottieni i dati del form */
                    Object form_data = messageDispatcher.dispatchMessageByComponentId(form_component_id, message_get_form_data);
                    // Only a String result starts an upload. A null or non-String result makes the
                    // click do nothing.
                    if (form_data != null && form_data instanceof String) {
            /* Ottenuti dunque sono i dati del form ed è possibile inviare i dati al server */
                        if (sendFormRequest != null && sendFormRequest.getStatus() == AsyncTask.Status.RUNNING) {
                            // cancel(true) may interrupt the worker thread, so only one upload
                            // from this component is left running. A finished or pending task is
                            // simply replaced.
                            sendFormRequest.cancel(true);
                        }
                        sendFormRequest = new SendFormRequest(getActivity(), (String) form_data);
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        /* Invia al Confirm Button l'azione da compiersi al click. */
        messageDispatcher.dispatchMessageByComponentId(confirm_button_id, message_set_get_data_listener);

        /* Invia il Listener per ascoltare l'API validate del Form Builder. */
        MessageModel message_get_form_status = new MessageModel();
        message_get_form_status.setTrigger_event("onUpdateListenerGiven");
        message_get_form_status.setExtra_info(new UpdateListener() {
            @Override
            public void onUpdated(HashMap<String, Boolean> validation) {
                /* Ottengo dal Form Builder la validità della form. */
                if (validation != null && validation.containsKey("areRequiredFieldsValid") && validation.containsKey("areAllFieldsValid")) {
                    // Both values are unboxed, so each must be a non-null Boolean. If either key
                    // is missing, the whole update is skipped and the flags keep their old values.
                    MIADataSenderTmpl1.this.areRequiredFieldsValid = validation.get("areRequiredFieldsValid");
                    MIADataSenderTmpl1.this.areAllFieldsValid = validation.get("areAllFieldsValid");
                    MessageModel message_checkbox_selected = new MessageModel();
                    message_checkbox_selected.setTrigger_event("onCheckboxSelected");
                    // Only the required-fields flag reaches the button, as the text "TRUE" or
                    // "FALSE"; areAllFieldsValid is not forwarded.
                    message_checkbox_selected.setExtra_info((areRequiredFieldsValid ? "TRUE" : "FALSE"));
                    messageDispatcher.dispatchMessageByComponentId(confirm_button_id, message_checkbox_selected);
                }

            }
        });

        // Sent after the button already has its click listener, so the button's handler is in
        // place before the form starts reporting validity.
        messageDispatcher.dispatchMessageByComponentId(form_component_id, message_get_form_status);

    }

    @Override
    public void onRegisterEventListener(String _u_id, String _a_id, String _event_id) {

    }

    @Override
    public void onEventDispatched(String _u_id, String _a_id, String _event_id) {

    }

    @Override
    public Object onMessageRecived(String _u_id, String _event_id, Object _extra_data) {
        return null;
    }

    @Override
    public void onDispatchSegue(String tag, int data_source_position) {

    }

    // ASyncTask for post data.
    class SendFormRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener {

        private HttpBackgroundThread httpBackgroundThread = null;

        private Activity activity = null;
        private String data = null;
        private String endpoint = null;

        public SendFormRequest(Activity activity, String data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read in onPreExecute, on the calling thread at execute time, so it reflects the
            // component arguments at that moment.
            endpoint = component.getArgs().getEnd_point();
        }


        @Override
        protected Void doInBackground(Void... voids) {

            // This task is passed as the download listener, so the request's results come back
            // through the callbacks below.
            httpBackgroundThread = new HttpBackgroundThread(activity, endpoint, this);
            httpBackgroundThread.setTag("POST");
            httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_POST_RAW_MODE);
            httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
            httpBackgroundThread.setShowDialog(false);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            httpBackgroundThread.setRaw(data.getBytes());
            // run is called directly instead of starting a new thread, so the request executes on
            // this AsyncTask's worker thread.
            httpBackgroundThread.run();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> tClass, String url, String tag) {
            Debug.log("# CALLBACK ! onImageDownloadComplete");
        }

        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, Class<?> tClass, String url, String tag) {
            Debug.log("# CALLBACK ! onJSONDownloadListener");
            // A response with no input stream opens no dialog at all.
            if (responseObject.getInputStream() != null) {

                HashMap<String, Object> response_data_hash = null;

                try {
                    // Any read or parse exception leaves the map null, which leads to the empty
                    // failure dialog below.
                    response_data_hash = JSONParser.getInstance().parse(Utils.inputStreamToString(responseObject.getInputStream()), HashMap.class);
                    Debug.log("# CALLBACK IS : " + response_data_hash);
                } catch (Exception e) {
                    e.printStackTrace();
                    response_data_hash = null;
                }

                if (response_data_hash != null) {
                    // Any "error" key counts as failure, whatever the rest of the map holds. Its
                    // "message" entry is shown when the value is a map, otherwise the value itself.
                    if (response_data_hash.containsKey("error")) {
                        Debug.log("# ERROR.");
                        Object error = response_data_hash.get("error");
                        Object message = error instanceof LinkedTreeMap ? ((LinkedTreeMap<?, ?>) error).get("message") : error;
                        showDialogWithText(message != null ? message.toString() : "", false);
                    } else {
                        Debug.log("# SUCCESS.");
                        // This is the only call that passes true, so only a successful response
                        // can finish the activity.
                        showDialogWithText(getActivity().getResources().getString(R.string.data_sent_with_success), true);
                    }
                } else {
                    Debug.log("# ERROR.");
                    // An unparseable body gets the same empty-text dialog as a transport error,
                    // and the activity stays open.
                    showDialogWithText("", false);
                }

            }
        }

        @Override
        public void onError(ResponseObject responseObject, Class<?> tClass, String url) {
            Debug.log("# CALLBACK ! onError");
            Debug.log("# ERROR.");
            // Transport failures show an empty message and never finish the activity.
            showDialogWithText("", false);
        }
    }


    // Show a dialog with the given text on the main thread; if requested, finish the activity
    // after confirmation when it is a child container.
    private void showDialogWithText(final String h_text, final boolean killControllerAfterwards) {
        // Binding to the main looper lets the HTTP callbacks, which may run off the UI thread,
        // still build the dialog on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
                alert_builder.setMessage(h_text);
                alert_builder.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The finish happens only after the user taps OK. It needs both the
                        // success flag and NavigationHelper reporting a child container.
                        if (killControllerAfterwards && NavigationHelper.isChildContainer(getActivity())) {
                            getActivity().finish();
                        }
                    }
                });
                alert_builder.show();

            }

        };

        mainHandler.post(myRunnable);


    }

}
