/*
 * A fragment component that inflates a fixed detail layout, styles it from the "styles" list in
 * the activity's "controller_args" extra, and binds the first data record to it. onCreateView
 * parses the style items and applies those addressed to this component. onViewCreated then reports
 * readiness to the dispatcher listener, and onComponentsReady requests data for the target uid.
 * onDataChanged merges the activity's intent extras into the first record and hands the model to
 * an MIADataProvider, which binds it into the stored view. onParamsRequired answers with no
 * parameters, and the remaining callbacks do nothing.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIALoyaltyDetailProductComponent extends MIABaseFragmentComponent {

    /**
     * The "items" list of the last style entry that has one. It stays null when no entry has
     * "items", and it becomes an empty list when parsing throws.
     */
    private ArrayList<LinkedTreeMap> style_items;
    /**
     * Kept as a field because styleItemsInView and onDataChanged both write into it after
     * onCreateView has returned.
     */
    private View view;

    public MIALoyaltyDetailProductComponent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.miadetailproductview, container, false);

        //GET CSS
        try {
            // Any failure along this chain lands in the catch below and leaves no styles to apply:
            // a missing extra, JSON that does not parse, or a missing or wrongly typed "styles"
            // value.
            LinkedTreeMap<String, Object> activity_arguments = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), com.google.gson.internal.LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) activity_arguments.get("styles");
            // When several entries contain "items", each one overwrites the previous, so only the
            // last one is used.
            for (LinkedTreeMap<String, Object> item : styles_map) {
                if (item.keySet().contains("items")) {
                    style_items = (ArrayList<LinkedTreeMap>) item.get("items");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            style_items = new ArrayList<>();
        }


        // Styling must follow the inflate, because the rules target the root view and its tagged
        // children.
        styleItemsInView();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported only here, after onCreateView has stored the view that
        // onDataChanged binds into.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onUserLogin(HashMap<String, String> auth) {

    }

    @Override
    public void onUserLogout() {

    }


    @Override
    public void onParamsRequired() {
        // A null parameter list means this component adds no query parameters for its target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean refresh) {

    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onDataChanged(String target_id, DataModel data, boolean refresh) {


        try {

            // The intent extras form the base map, and the first record's entries overwrite keys
            // they share. For example, extras {name:"A", id:"7"} merged with record {name:"B"}
            // give {name:"B", id:"7"}, which then replaces record 0. If anything here throws, such
            // as an empty record list, the model is bound unchanged.
            HashMap<String, Object> args = Utils.getBundleValues(getActivity().getIntent());
            HashMap<String, Object> data_changed = data.getData().get(0);
            for (Map.Entry<String, Object> entry : data_changed.entrySet()) {
                args.put(entry.getKey(), entry.getValue());
            }

            HashMapUtils.printObjectMap((Map) data.getData().get(0));

            data.getData().set(0, args);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The provider uses the model's own bindings and this component, and binds record 0 into
        // the stored view.
        MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), data, data.getBindings(), component, null, null, null, false);
        miaDataProvider.bindViewHolder(view, 0);
    }

    @Override
    public DataModel onDataRequestedByComponent(String component_id_requester) {
        return null;
    }

    @Override
    public void onComponentsReady() {
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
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
    public Object onMessageRecived(String component_reciver_id, String component_reciver_name, Object json) {
        return null;
    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }



    @Override
    public void onRegisterEventListener(String event, String component_branch_ui_id, String component_id_listener) {

    }



    @Override
    public void onEventDispatched(String event, String component_id_trigger, String component_name_trigger) {

    }

    /**
     * Only style items whose "id" matches the component uid, ignoring case, are applied. In each
     * matching item, a rule key of "#" styles the root view, and any other key styles the view
     * carrying that tag. For example, rules {"#":{...}, "title":{...}} style the root and then the
     * view tagged "title". An exception inside one item's rules skips the rest of that item only.
     * A missing "id" reaches the outer catch and ends all styling, as does a null style list.
     */
    private void styleItemsInView(){
        try {
            for (LinkedTreeMap<String, Object> item_style : style_items) {
                String style_id = item_style.get("id").toString();
                LinkedTreeMap<String, Object> style_properties = (LinkedTreeMap<String, Object>) item_style.get("rules");
                //Only the rules addressed to this component apply
                if (style_id.equalsIgnoreCase(component.getUid())) {

                    try {
                        Iterator it = style_properties.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry item = (Map.Entry) it.next();
                            // Rules with a null key or a null value are skipped.
                            if (item != null && item.getKey() != null && item.getValue() != null) {
                                LinkedTreeMap<String, Object> value = (com.google.gson.internal.LinkedTreeMap<String, Object>) item.getValue();
                                if (item.getKey() != null && ((String)item.getKey()).compareToIgnoreCase("#") == 0) {
                                    MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(value));
                                }else {
                                    MIAStyler.bindStyle(getActivity(), view.findViewWithTag(item.getKey()), Utils.parseLinkedTreeMapToHashMap(value));
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
