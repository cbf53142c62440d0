package com.zentetix.framework.components;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.MIAOptionDialog;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 *
 * 1. create dialog with radio button option or suggestion
 * 2. on componentReady loads listener by button name and get sorting_options data from component
 * 3. on click or trigger listener (or a `showSorter` message), show the dialog with the sorting options
 * 4. on option selected, sends an `updateParams` trigger to the component having name `inline_search` with the selected sort type
 */

public class MIACItListingSorterComponent extends MIABaseServiceComponent implements MIAOptionDialog.OnOptionSelectedListener {

    /**
     * Only assigned in start(), so the dialog can be shown only after start() has run.
     */
    private MIAOptionDialog optionDialog = null;

    private HashMap[] sorting_options;

    @Override
    public void onDataChanged(String targetId, DataModel data, boolean next) {
    }

    @Override
    public void onParamsRequired() {
        // Sends null params, so the sorter adds nothing to the data source request.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), getTargetId(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onComponentsReady() {

        // Registers this component for the navbar button named in args, so its clicks arrive in
        // onEventDispatched.
        onMIADataDispatcherListener.onRegisterComponentEvent(component.getUid(), component.getArgs().getNavbar_button_id(), component.getArgs().getNavbar_component_id());

        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), getTargetId(), false);

    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        if (message instanceof MessageModel) {
            MessageModel mm = (MessageModel) message;
            // Only a String message equal to "showSorter", ignoring case, opens the dialog.
            // Anything else is ignored.
            if (mm.getMessage() instanceof String && ((String) mm.getMessage()).compareToIgnoreCase("showSorter") == 0) {
                optionDialog.show();
                optionDialog.loadData(sorting_options);
            }
        }
        return null;
    }

    @Override
    public void start() {
        optionDialog = new MIAOptionDialog(getActivity(), this);

        sorting_options = component.getArgs().getSorting_options();


        onMIADataDispatcherListener.onComponentReady(component.getUid());

    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        // The target is the data source component named in args.
        return component.getArgs().getDatasource_component_id();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

        // Any dispatched event opens the dialog with the options read in start(). The only
        // registration made here is the navbar button.
        optionDialog.show();
        optionDialog.loadData(sorting_options);


    }

    @Override
    public void onItemSelected(int position, String value) {

        MessageModel mesg = new MessageModel();
        LinkedTreeMap<String,String> paramsVal = new LinkedTreeMap<>();
        paramsVal.put("sortType", value);
        mesg.setExtra_info(paramsVal);
        mesg.setTrigger_event("updateParams");
        // The chosen value goes out as the single sortType param in an updateParams trigger to the
        // component named "inline_search", which adds it to its data source's request.
        onMessageDispatcherListener.dispatchMessageByComponentName("inline_search", mesg);

    }
}
