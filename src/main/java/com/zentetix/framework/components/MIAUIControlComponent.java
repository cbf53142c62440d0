/*
 * Hosts a UI control chosen at creation time from the component's arguments and relays the user's
 * actions to other components as messages. The identifier, name and properties are read from the
 * arguments when present and passed to UIMapper. UIMapper returns the control whose view becomes
 * this fragment's view, and the control then styles itself. Incoming messages are handed straight
 * to the control. As the UIActions listener, it turns a search key press into a loading notice and
 * a filter query. A click becomes a segue to the target, followed by a dismissal that carries the
 * list's data when that data is a list.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zentetix.framework.components.uicontrol.UIActions;
import com.zentetix.framework.components.uicontrol.UIControl;
import com.zentetix.framework.components.uicontrol.UIMapper;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAUIControlComponent extends MIABaseFragmentComponent implements UIActions{

    /**
     * Set in onCreateView and used by onMessageRecived to answer messages.
     */
    private UIControl uiControl;
    private View container;
    private String ui_view_identifier = null;
    private String ui_view_name = null;
    private HashMap<String, Object> ui_view_properties = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {

        // Each of the three values stays null when the args or that field are absent, and the
        // mapper then receives null for it.
        if(component.getArgs() != null && component.getArgs().getUi_view_identifier() != null)
            ui_view_identifier = component.getArgs().getUi_view_identifier();

        if(component.getArgs() != null && component.getArgs().getUi_view_name() != null)
            ui_view_name = component.getArgs().getUi_view_name();

        if(component.getArgs() != null && component.getArgs().getUi_view_properties() != null)
            ui_view_properties = component.getArgs().getUi_view_properties();

        // Passes this as the UIActions listener, so the control's editor and click events arrive
        // in uiOnEditorAction and uiOnClicked.
        uiControl = UIMapper.instantiateUIControl(context, component, this, ui_view_identifier, ui_view_name, ui_view_properties);
        container = uiControl.getView();

        uiControl.styleView(this);

        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public void onDataChanged(String target_id, DataModel data, boolean dataChanged) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> user) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public DataModel onDataRequestedByComponent(String target_id) {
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
        // This component has no target id, so onTargetUidRequested also yields null.
        return null;
    }
    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public void onEventDispatched(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public Object onMessageRecived(String from_id, String from_name, Object message) {
        // Delegates entirely; whatever the control replies is returned to the dispatcher.
        return uiControl.onMessageRecived(from_id, from_name, message);
    }

    @Override
    public boolean uiOnEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action with non-null text is handled; any other action returns false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText() != null) {

            HashMap<String, String> val = new HashMap<>();
            val.put("searching", "searching");
            // Tells the component named loading_view that a search is starting, before the filter
            // is sent.
            this.onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

            HashMap<String, Object> map = new HashMap<>();
            // The typed text goes under key q: typing shoes sends {q: shoes} with event setFilter
            // to the component named search.
            map.put("q", v.getText().toString());
            MessageModel setFilter = new MessageModel();
            setFilter.setTrigger_event("setFilter");
            setFilter.setMessage(map);

            getMessageDispatcher().dispatchMessageByComponentName("search", setFilter);

            handled = true;
        }
        return handled;
    }

    @Override
    public void uiOnClicked(View view) {
        Debug.log("# UICONTROL HAS CLICKED. DISPATCHING TO " + component.getTarget_uid());

        HashMap<String, Object> map = new HashMap<>();
        // The isChild flag goes with the segue and also serves as the fallback dismissal payload.
        map.put("isChild", true);

        MessageModel dispatch_segue = new MessageModel(map, null, "dispatch_segue");
        this.onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(), dispatch_segue);

        MessageModel getData = new MessageModel(null, null, "getData");
        // Asks the component named mia.list for its data; the reply decides the dismissal payload.
        Object objectsData = messageDispatcher.dispatchMessageByComponentName("mia.list", getData);

        // An ArrayList reply is sent on as the payload; any other reply, including null, falls
        // back to the isChild map.
        if (   (objectsData != null) && (objectsData instanceof ArrayList) ) {
            MessageModel performDismissFromContainer = new MessageModel(objectsData, null, "performDismissFromContainer");
            this.onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(), performDismissFromContainer);

        }else {
            MessageModel performDismissFromContainer = new MessageModel(map, null, "performDismissFromContainer");
            this.onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(), performDismissFromContainer);
        }

    }
}
