/*
 * Shows a text label whose text is read from its target component once all components are ready.
 * The TextView is built in code with left-aligned, vertically centred white 14sp text and layout
 * parameters from the component model. It is then styled from the intent's controller_args JSON.
 * On onComponentsReady it sends a getValue message to the target and shows the reply when it is a
 * String. The data, login and event callbacks are left empty.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.ComponentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIAUILabelComponent extends MIABaseFragmentComponent {

    /**
     * Created in onCreateView; onComponentsReady writes into it, so it must exist before
     * components are reported ready.
     */
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        textView = new TextView(context);
        // These defaults can be overridden by the style rules applied right after.
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Layout parameters come from the component model, so size and placement follow its
        // configuration.
        textView.setLayoutParams(ComponentUtils.getLayoutParamsByComponentModel(this.context, component));

        // Styling needs textView, so it runs only after the view is built.
        styleItemsInView();

        return (textView != null) ? textView : new View(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onDataChanged(String target_uid, DataModel dataModel, boolean append_mode) {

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
    public DataModel onDataRequestedByComponent(String target_uid) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {

        //REQUEST VALUE FROM TARGET COMPONENT
        MessageModel getValue = new MessageModel();
        getValue.setTrigger_event("getValue");
        // The target's reply comes back directly as the return value of the dispatch.
        Object object = messageDispatcher.dispatchMessageByComponentId(getTargetId(), getValue);

        // A reply that is not a String, including a number or null, leaves the text unchanged.
        if(object != null && object instanceof String){
            textView.setText(((String) object).toString());
        }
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
     * Reads controller_args from the intent extras and takes the items list of the last styles
     * entry that has one. It applies only the items whose id equals this component's uid, ignoring
     * case.
     */
    private void styleItemsInView(){

        ArrayList<LinkedTreeMap> style_items = new ArrayList<>();
        try {
            // Any failure here, such as absent extras or no styles key, leaves the items list
            // empty so no styling happens.
            LinkedTreeMap<String, Object> controller_args_map = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) controller_args_map.get("styles");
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
                            if(entry.getKey() != null && entry.getValue() != null){
                                LinkedTreeMap<String, Object> style_params = (LinkedTreeMap<String, Object>) entry.getValue();

                                // The # key styles the label itself.
                                if(entry.getKey() != null && entry.getKey().compareToIgnoreCase("#") == 0){
                                    MIAStyler.bindStyle(context, textView, Utils.parseLinkedTreeMapToHashMap(style_params));
                                }else{
                                    // Any other key is looked up by tag from the label; a plain
                                    // TextView has no children, so this finds at most the label
                                    // itself when its tag equals the key.
                                    View view_child = textView.findViewWithTag(entry.getKey());
                                    MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(style_params));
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
