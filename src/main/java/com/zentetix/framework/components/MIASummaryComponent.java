/*
 * Shows a summary header fragment that is styled from the activity's controller arguments, filled
 * from incoming data and, when tapped, sends its data to the target component. Data arrives
 * through onDataChanged. It lays the first data row over the activity's intent values and keeps a
 * copy in detailMap for the click handler. It then binds the row into the inflated view through a
 * data provider. On onComponentsReady it asks the dispatcher for its target's data, and
 * onParamsRequired answers with no parameters. The view field must be inflated before styling or
 * binding, since both look up tagged children in it.
 */
package com.zentetix.framework.components;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class MIASummaryComponent extends MIABaseFragmentComponent {

    /**
     * Root of the inflated layout; styling and data binding both search it for tagged children.
     */
    private View view;
    /**
     * Merged row from the latest onDataChanged, sent as the segue payload on click; stays null
     * until data has arrived.
     */
    private HashMap<String, Object> detailMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, because the fragment returns the view and its container
        // attaches it.
        view = inflater.inflate(R.layout.headertmpl1, container, false);

        // Tapping anywhere on the header forwards detailMap to the target component under the
        // dispatch_segue event.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.log("# DISPATCHING FROM SUMMARY TO FORM !!!");
                MessageModel dispatch_segue = new MessageModel();
                dispatch_segue.setTrigger_event("dispatch_segue");
                dispatch_segue.setMessage(detailMap);
                MIASummaryComponent.this.onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(), dispatch_segue);
            }
        });

        // Styling runs right after inflation because styleItemsInView looks children up through
        // the view field.
        styleItemsInView();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onMIADataDispatcherListener.onComponentReady(component.getUid());

        //RESET DEFAULT PADDING
        view.setPadding(0, 0, 0, 0);

        // The padding cleared on the root is reapplied as default_margin on all four sides of the
        // inner bg_view, moving the spacing inside the background view.
        view.findViewById(R.id.bg_view).setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin));
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onDataChanged(String target_uid, DataModel dataModel, boolean append_mode) {
        // Only the first row of the data model is used.
        try{
            // Intent extras form the base map, so row keys overwrite same-named extras: extras
            // {id: 1, title: A} plus row {title: B} gives {id: 1, title: B}.
            HashMap<String, Object> activity_state_data = Utils.getBundleValues(getActivity().getIntent());
            HashMap<String, Object> data_map = dataModel.getData().get(0);

            Set<Map.Entry<String, Object>>  mapEntries = data_map.entrySet();
            for(Map.Entry<String, Object> entryMap : mapEntries){
                activity_state_data.put(entryMap.getKey(), entryMap.getValue());
            }

            HashMapUtils.printObjectMap((Map<String, Object>) dataModel.getData().get(0));

            // Replaces the first row inside the model itself, so the binding below and any other
            // holder of this DataModel see the merged map.
            dataModel.getData().set(0, activity_state_data);

            // A fresh map each time, so the click payload is a shallow copy of the merged row, not
            // the row object.
            detailMap = new HashMap<>();
            detailMap.putAll((Map<? extends String, ?>) dataModel.getData().get(0));
        }catch (Exception e){
            e.printStackTrace();
        }


        // Binding still runs if the merge throws, and then uses whatever the first row holds at
        // that point.
        MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), dataModel, dataModel.getBindings(), component, null, null, null, false);
        // Binds position 0 into the header view, matching the single row merged above.
        miaDataProvider.bindViewHolder(view, 0);


    }

    @Override
    public void onUserLogin(HashMap<String, String> user) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public Object onMessageRecived(String master_id, String child_ref, Object object) {
        return null;
    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }

    @Override
    public void onParamsRequired() {
        // Answers the params request for its target with null parameters.
        this.onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public DataModel onDataRequestedByComponent(String target_uid) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {
        // Once all components exist, asks the dispatcher to fetch data for this uid from its
        // target.
        this.onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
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
    public void onRegisterEventListener(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public void onEventDispatched(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    /**
     * Reads the styles list from the intent's controller_args JSON and takes the items list found
     * there. It applies each rule set whose item id equals this component's uid, ignoring case.
     * For example, an item with id matching this uid and rules {"#": {...}, "label2": {...}}
     * styles the boxView child (or the root) and then label2 and label3.
     */
    private void styleItemsInView(){
        ArrayList<LinkedTreeMap> style_items = new ArrayList<>();
        try {
            // Any failure here, such as absent extras or no styles key, leaves the items list
            // empty so nothing is styled.
            LinkedTreeMap<String, Object> controller_args_map = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) controller_args_map.get("styles");
            // If several entries carry items, later ones replace earlier ones, so only the last
            // list is used.
            for(LinkedTreeMap<String, Object> item : styles_map){
                if(item.keySet().contains("items")){
                    style_items = (ArrayList<LinkedTreeMap>) item.get("items");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            style_items = new ArrayList<>();
        }

        try{
            for(LinkedTreeMap<String, Object> item : style_items){

                // An item without an id throws into the outer catch, which ends styling for all
                // remaining items.
                String id = item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");

                if(id.equalsIgnoreCase(this.component.getUid())){
                    try{
                        Iterator<Map.Entry<String, Object>> style_entries = rules.entrySet().iterator();
                        while(style_entries.hasNext()){
                            Map.Entry<String, Object> entry = style_entries.next();
                            // Entries with a null key or value are skipped; each value must itself
                            // be a map of style properties.
                            if(entry.getKey() != null && entry.getValue() != null){
                                LinkedTreeMap<String, Object> style_params = (LinkedTreeMap<String, Object>) entry.getValue();

                                // The # key means the component itself: the child tagged boxView
                                // when present, otherwise the root view.
                                if(entry.getKey() != null && entry.getKey().compareToIgnoreCase("#") == 0){
                                    View view_child = this.view.findViewWithTag("boxView");
                                    if(view_child != null){
                                        MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(style_params));
                                    }else{
                                        MIAStyler.bindStyle(context, view, Utils.parseLinkedTreeMapToHashMap(style_params));
                                    }
                                }else{
                                    View view_child = view.findViewWithTag(entry.getKey());
                                    MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(style_params));
                                    // label2 styling is copied onto label3, and both are set
                                    // italic while keeping their current typeface.
                                    if(entry.getKey().equalsIgnoreCase("label2")){
                                        View label3 = view.findViewWithTag("label3");
                                        if(label3 != null){
                                            MIAStyler.bindStyle(context, label3, Utils.parseLinkedTreeMapToHashMap(style_params));

                                            ((TextView) label3).setTypeface(((TextView) label3).getTypeface(), Typeface.ITALIC);
                                        }

                                        ((TextView) view_child).setTypeface(((TextView) view_child).getTypeface(), Typeface.ITALIC);

                                    }
                                }
                            }
                        }

                    }catch (Exception e){
                        // A failure in one item's rules stops only that item; later matching items
                        // are still processed.
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
