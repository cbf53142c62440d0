/*
 * A fragment component that shows one button, which runs its configured action only after another
 * component reports that a checkbox is checked. onCreateView reads the action from the component
 * args and style items from the activity's "controller_args" extra, then sets the label. It starts
 * the button at half alpha. An "onCheckboxSelected" message turns the gate on or off and updates
 * the alpha on the UI thread. A click while the gate is off shows a privacy dialog; otherwise the
 * action goes to MIAActionsManager, and onActionListener can chain further actions from each
 * response.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIAConfirmButtonComponent extends MIABaseFragmentComponent {

    private View view;
    private LinearLayout confirmButton;

    /**
     * Action map handed to MIAActionsManager on click; if the args cannot supply it, an empty map
     * is used instead.
     */
    private HashMap<String, Object> action;

    /**
     * Click gate, changed only by "onCheckboxSelected" messages and reset to false on every
     * onCreateView, so a recreated view always starts disabled.
     */
    private boolean canPerfomAction = false;
    /**
     * Alpha the button had when inflated; enabling restores this value rather than assuming 1.
     */
    private float active_button_alpha;
    private float disable_button_alpha;

    private TextView buttonLabel;

    /**
     * Style entries taken from the "items" list inside controller_args "styles"; styleItemsInView
     * applies only those whose id matches this component's uid.
     */
    private ArrayList<LinkedTreeMap> style_items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.miaconfirmbuttoncomponenttmpl, container, false);

        canPerfomAction = false;

//        Get dispatch action
        try {
        action = component.getArgs().getAction();
        } catch (Exception e) {
        e.printStackTrace();
            action = new HashMap<>();
        }

        //get style items
        try {
            // Any failure here (missing extra, no "styles" key, wrong type) falls to the catch and
            // leaves an empty list. If several style entries contain "items", the loop keeps the
            // last one.
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args") , LinkedTreeMap.class).get("styles");
            Iterator<LinkedTreeMap> it = styles_map.iterator();
            while (it.hasNext()) {
                LinkedTreeMap<String, Object> item = it.next();
                if (item.keySet().contains("items")) {
                    style_items = (ArrayList<LinkedTreeMap>) item.get("items");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            style_items = new ArrayList<>();
        }

        try {
            String button_title = null;
            button_title = component.getArgs().getButton_title();
            confirmButton = (LinearLayout) view.findViewById(R.id.button);
            buttonLabel = (TextView) view.findViewById(R.id.buttonLabel);

            // getIdentifier returns 0 when no string resource has this name, so the title is shown
            // as literal text. For example, "confirm" with a matching R.string.confirm shows the
            // localized text, and "Send now" shows as typed.
            int identifier = getResources().getIdentifier(button_title, "string", getContext().getPackageName());
            if (identifier != 0)
                buttonLabel.setText(identifier);
            else
                buttonLabel.setText(button_title);

            // The listener goes on the root view, not on confirmButton, so the whole component
            // area is clickable.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box not checked
                    if (! canPerfomAction){
                        // Gate is off: a dialog asks the user to accept privacy terms, and its OK
                        // button only dismisses it.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(getActivity().getString(R.string.accept_privacy));
                        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else if (action != null) {
                        if (canPerfomAction)
                            MIAActionsManager.executeAction(MIAConfirmButtonComponent.this.getActivity(), action, onActionListener, onMessageDispatcherListener);
                        else
                            Debug.log("# CANNOT PERFORM ACTION");
                    } else
                        Debug.log("# ACTION IS NULL");
                }
            });

            // The original alpha must be read before the next two lines dim the button, or
            // enabling would restore the dimmed value.
            active_button_alpha = confirmButton.getAlpha();
            disable_button_alpha = .5f;
            confirmButton.setAlpha(disable_button_alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Styling runs after the label and alpha are set, so style rules can override them.
        styleItemsInView();

        view.setPadding(0, 0, 0, 0);
        view.findViewById(R.id.button).setPadding(0, 0, 0, 0);

        return view == null ? new View(getActivity()) : view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported only here, once the view exists, so messages that touch
        // confirmButton arrive after it is bound.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }


    /**
     * Gson gives null for a null or empty response and throws on invalid JSON; both cases end as
     * an empty map. When the parsed response has a "class" key, it runs as a new action with this
     * same listener, so actions keep chaining while each response carries "class".
     */
    private BaseAction.OnActionListener onActionListener = new BaseAction.OnActionListener() {
        @Override
        public void onActionComplete(String response) {
            HashMap<String, Object> json = new HashMap<>();
            try {
                json = new Gson().fromJson(response, HashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json == null)
                json = new HashMap<>();

            //check if contains loyalty key
            if (json.containsKey("loyalty_center")){
                //read the loyalty points from the response
                try {
                    Integer.parseInt(((LinkedTreeMap) json.get("loyalty_center")).get("points").toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            //the response may describe a follow-up action
            if (json.containsKey("class"))
                MIAActionsManager.executeAction(MIAConfirmButtonComponent.this.getActivity(), json, onActionListener, onMessageDispatcherListener);
        }

    };

    @Override
    public void onDataChanged(String targetId, DataModel prev, boolean next) {

    }

    @Override
    public void onParamsRequired() {
        // Reports no parameters (null) to the dispatcher for this component's target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onUserLogin(HashMap<String, String> userInfo) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // A message that is not a MessageModel is replaced by a default-built one before its
        // trigger event is read.
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("onCheckboxSelected")){
            Object message_obj = request.getExtra_info();
            if (message_obj instanceof String){
                // Only a String extra_info changes the gate: "true" in any case enables it, any
                // other string disables it, and non-string values are ignored.
                canPerfomAction = ((String) message_obj).equalsIgnoreCase("TRUE");
                try {
                    // View properties must be changed on the UI thread, so the alpha update is
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.setAlpha(canPerfomAction ? active_button_alpha : disable_button_alpha);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //set the click listener passed by the requester on the view
        if (trigger_event.equalsIgnoreCase("onClickInterfaceGiven") &&
                request.getExtra_info() instanceof View.OnClickListener) {

                    // This replaces the listener set in onCreateView, so from then on neither the
                    // privacy dialog nor the configured action runs on click.
                    view.setOnClickListener((View.OnClickListener) request.getExtra_info());
                }
        // Always returns null; this component sends no reply to messages.
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String requesterId) {
        return null;
    }

    @Override
    public void onComponentsReady() {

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
    public void onRegisterEventListener(String componentId, String uiViewId, String componentEventListenerId) {
        // Records the registration in componentEvents; this class does nothing with it in
        // onEventDispatched.
        componentEvents.add(new MIAComponentEventItem(componentId, uiViewId, componentEventListenerId));
    }

    @Override
    public void onEventDispatched(String uiViewId, String componentUid, String componentEventListenerId) {

    }

    @Override
    public boolean canReturnData() {
        return false;
    }


//    Styling
    private void styleItemsInView() {
        // Each item needs "id" and "rules". For an item whose id equals this uid ignoring case,
        // the rule key "#" styles the root view and any other key styles the view with that tag.
        // For example, {"#": {...}, "title": {...}} styles the root, then the view tagged "title".
        // An item without "id" throws into the outer catch, which skips all remaining items.
        try {
            Iterator it = style_items.iterator();
            while(it.hasNext()) {
                LinkedTreeMap<String, Object> item = (LinkedTreeMap<String, Object>) it.next();
                String id = item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");

                if (id.equalsIgnoreCase(component.getUid())){
                    try {
                        Iterator<Map.Entry<String,Object>> iter = rules.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, Object> keyValueEntity = iter.next();
                            if (keyValueEntity != null && keyValueEntity.getKey() !=null && keyValueEntity.getValue() != null) {
                                // Each rule value must be a map; a value of another type throws
                                // into the inner catch and skips this item's remaining rules.
                                LinkedTreeMap<String, Object> entity =  (LinkedTreeMap<String, Object>)keyValueEntity.getValue();
                                if (keyValueEntity.getKey() != null && keyValueEntity.getKey().compareToIgnoreCase("#")==0){
                                    MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(entity));
                                }else{
                                MIAStyler.bindStyle(getActivity(), view.findViewWithTag(keyValueEntity.getKey()), Utils.parseLinkedTreeMapToHashMap(entity));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
