/*
 * Builds a fragment that asks the user to accept rules. It has a checkbox, a description label
 * that toggles the checkbox, and a button that opens a terms dialog loaded from the "terms_url"
 * intent extra. Accepting in that dialog ticks the box. Every change of the checkbox is sent as an
 * "onCheckboxSelected" message, carrying "TRUE" or "FALSE", to the component named
 * "confirm_button". Style rules parsed from the "controller_args" extra are applied once the view
 * is inflated. onDataChanged binds the data model into the view and then rebuilds the dialog and
 * listeners through updateView.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MIATermsAndConditionsDialog;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIAAcceptRulesComponent extends MIABaseFragmentComponent {

    private View view;
    private Button loyaltyDisclaimerButton;
    private CheckBox accept_rule;
    private MIATermsAndConditionsDialog miaWebViewDialog;
    private TextView rules_desc_lbl;
    /**
     * Holds the "items" list of the last "styles" entry that has one. It becomes an empty list
     * only when parsing throws, and it stays null if no entry has "items".
     */
    private ArrayList<LinkedTreeMap> style_items;
    /**
     * Read from the "terms_url" extra before updateView runs, because updateView hands it to a
     * newly built dialog.
     */
    private String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,
                container, savedInstanceState);
        view = inflater.inflate(R.layout.miadisclaimerview,
                container, false);

        try {
            // Parses the "controller_args" JSON string into a map and takes its "styles" list.
            // Missing extras, a missing key or a wrong type all throw and fall into the catch
            // below.
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) ((LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class)).get("styles");

            // If several style entries contain "items", each one overwrites the last, so the final
            // match wins.
            for (LinkedTreeMap<String, Object> item : styles_map) {
                if (item.keySet().contains("items"))
                    style_items = (ArrayList<LinkedTreeMap>) item.get("items");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty list makes styleItemsInView apply no styles.
            style_items = new ArrayList<LinkedTreeMap>();
        }

        rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);
        // This must come before updateView, which passes url to the dialog it creates.
        url = getActivity().getIntent().getExtras().getString("terms_url");
        updateView();
        // Styling runs after updateView, so the checkbox, label and button already have their
        // listeners when the styles are bound.
        styleItemsInView();
        return view;
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);
        // Readiness is reported only here, once the view exists, using the component's uid.
        onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    /**
     * Looks the views up again, builds a fresh dialog and sets every listener. A second call from
     * onDataChanged replaces the earlier listeners rather than adding to them.
     */
    private void updateView() {
        loyaltyDisclaimerButton = (Button) view.findViewById(R.id.guide_line_bt);
        accept_rule = (CheckBox) view.findViewById(R.id.accept_rule);
        rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);

        miaWebViewDialog = new MIATermsAndConditionsDialog(getContext());
        miaWebViewDialog.setUrl(url);
        miaWebViewDialog.setOnStateListener(new MIATermsAndConditionsDialog.OnStateListener() {
            @Override
            public void onClose() {


            }

            @Override
            public void onAccept() {
                // Ticking the box here fires the checked-change listener below, so accepting the
                // terms also sends "TRUE" to the confirm button.
                accept_rule.setChecked(true);
            }
        });

        accept_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MessageModel onCheckboxSelected = new MessageModel();
                onCheckboxSelected.setTrigger_event("onCheckboxSelected");
                // For example, ticking the box sends extra_info "TRUE" and unticking it sends
                // "FALSE".
                onCheckboxSelected.setExtra_info(accept_rule.isChecked() ? "TRUE" : "FALSE");
                onMessageDispatcherListener.dispatchMessageByComponentName("confirm_button", onCheckboxSelected);
            }
        });

        rules_desc_lbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the state, for example from unchecked to checked. That
                // goes through the same listener and dispatches a message.
                accept_rule.setChecked(!accept_rule.isChecked());
            }
        });

        loyaltyDisclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miaWebViewDialog.show();
            }
        });
    }


    @Override
    public void onDataChanged(String targetId, DataModel dataModel, boolean next) {
        // The provider is built from the data model's bindings and this component. bindViewHolder
        // then fills the already inflated view as position 0.
        MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), dataModel, dataModel.getBindings(), component, null, null, null, false);
        miaDataProvider.bindViewHolder(view, 0);
        try {
            // Sets the guide_line_bt title to the loyalty disclaimer string through runOnUiThread,
            // after the binding above. Any exception is only printed.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Button ok_button = (Button) view.findViewById(R.id.guide_line_bt);
                    ok_button.setText(getActivity().getString(R.string.loyalty_disclaimer_button_title));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds the dialog and listeners after binding, with the url read in onCreateView.
        updateView();
    }

    @Override
    public void onParamsRequired() {
        // This component supplies no parameters, so it reports null for its uid and target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }


    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public Object onMessageRecived(String MessageTriggerEvent, String component_uid, Object messageModel) {
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentId) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {

        // Once every component is ready, it asks the dispatcher for data for its own target uid.
        onMIADataDispatcherListener.onRequestComponentData(this.component.getUid(), this.component.getTarget_uid(), false);
    }

    @Override
    public String getTargetId() {
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String eventTrigger, String actionTrigger, String databridge_uid) {

    }

    @Override
    public void onEventDispatched(String event_trigger, String action, String databridge_uid) {

    }

    /**
     * For each style item whose "id" matches this component's uid, ignoring case, it walks the
     * item's "rules" map. The key "#" styles the root view, and any other key styles the view with
     * that tag. For example, {"#": {...}, "title": {...}} styles the root and then the view tagged
     * "title".
     */
    private void styleItemsInView() {
        try {
            for (LinkedTreeMap<String, Object> item : style_items) {

                // An item without "id" throws here. The outer catch then stops all remaining
                // items.
                String id = item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");

                if (id.equalsIgnoreCase(component.getUid())) {
                    // A failure inside one matching item's rules, such as a value that is not a
                    // map, skips the rest of that item's rules only.
                    try {
                        Iterator it = rules.entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry<String, Object> style_entry = (Map.Entry<String, Object>) it.next();
                            // Entries with a null key or value are skipped.
                            if (style_entry != null && style_entry.getKey() != null && style_entry.getValue() != null) {
                                LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) style_entry.getValue();

                                // "#" styles the root view; any other key is a view tag
                                if (style_entry.getKey() != null && style_entry.getKey().compareToIgnoreCase("#") == 0) {
                                    MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(value));
                                } else {
                                    MIAStyler.bindStyle(getActivity(), view.findViewWithTag(style_entry.getKey()), Utils.parseLinkedTreeMapToHashMap(value));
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
