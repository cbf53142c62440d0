/*
 * Shows a centered horizontal row of buttons, one per data row, and highlights the button for the
 * current page. onViewCreated reports readiness, onComponentsReady asks the dispatcher for this
 * component's data, and onDataChanged rebuilds the buttons and applies the styles map on the UI
 * thread. A tap sends the button's index to the component named "controller_pager_component". An
 * Integer arriving through onMessageRecived selects the button at that index, so both directions
 * use button order as the page index.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIACitPagerIndicatorComponent extends MIABaseFragmentComponent {
    /**
     * Row that holds the buttons; it is the fragment's root view and is cleared and refilled on
     * each data change.
     */
    private LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The row is created outside the try block, so a failure while configuring it still leaves
        // a view to return; whatever the base call returns is discarded.
        this.container = new LinearLayout(getActivity());
        try {
            LinearLayout.LayoutParams container_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container_params.gravity = Gravity.CENTER_VERTICAL;
            this.container.setLayoutParams(container_params);
            this.container.setOrientation(LinearLayout.HORIZONTAL);
            this.container.setGravity(Gravity.CENTER);
            super.onCreateView(inflater, container, savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }

        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    /**
     * Each row's "controller_title" is treated as the name of a string resource; when it resolves,
     * the localized text becomes the label. Each button's tag is its list index, which the click
     * listener reads back as the page position.
     */
    private void addItems(ArrayList<HashMap<String, Object>> items){

        // Button width in pixels, e.g. 170 dp at density 2.0 gives 340 px; height wraps the text.
        int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,170,getResources().getDisplayMetrics());
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getResources().getDisplayMetrics());

        if(items != null && items.size() > 0){
            for(int i = 0; i < items.size(); i++){
                String title = (String)items.get(i).get("controller_title");
                Button title_v = new Button(getActivity());

                LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(button_size_width, ViewGroup.LayoutParams.WRAP_CONTENT);


                title_v.setLayoutParams(button_params);
                Drawable background = getResources().getDrawable(R.drawable.indicator_button_selector);
                title_v.setBackgroundDrawable(background);
                title_v.setTag(i);

                // The first button starts selected, so it gets the highlight colour here and
                // setSelected further down.
                if(i == 0){
                    title_v.setTextColor(Color.parseColor("#626FAF"));
                }else{
                    title_v.setTextColor(getResources().getColor(android.R.color.white));
                }

                title_v.setGravity(Gravity.CENTER);

                int identifier = 0;
                if(title != null && title.length() > 0){
                    identifier = getResources().getIdentifier(title,"string",getActivity().getPackageName());
                }

                // With identifier 0 (empty or unknown resource name) getString throws, the
                // exception is swallowed, and title keeps its raw value, which may be null.
                try{
                    title = getResources().getString(identifier);
                }catch(Exception e){}


                title_v.setText(title);
                title_v.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                title_v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Integer position = (Integer)v.getTag();
                      // The position goes to the pager first; resetButtons then clears every
                      // button, and only the tapped one is marked selected again.
                      onMessageDispatcherListener.dispatchMessageByComponentName("controller_pager_component",position);
                      resetButtons();
                        ((Button)v).setSelected(true);
                        ((Button)v).setTextColor(Color.parseColor("#626FAF"));
                    }
                });

                if(i == 0){
                    title_v.setSelected(true);
                }
                container.addView(title_v);
                container.invalidate();
            }
            this.container.setGravity(Gravity.CENTER);
        }
    }


    /**
     * Clears the selected state and restores white text on every Button child; other children are
     * skipped.
     */
    private void resetButtons(){
        int childCount = this.container.getChildCount();
        for(int i = 0; i < childCount; i++){
            View v = this.container.getChildAt(i);
            if(v instanceof Button){
                    ((Button)v).setSelected(false);
                    ((Button)v).setTextColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    @Override
    public void onParamsRequired() {
        // No request parameters are supplied: null is passed with this component's uid and its
        // target uid.
        this.onMIADataDispatcherListener.onParamsRetrived(this.component.getUid(),this.component.getTarget_uid(),null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onDataChanged(String component_id, final DataModel data, boolean event) {
        if(data != null){
            final ArrayList<HashMap<String, Object>> items = data.getData();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Existing children are removed first, so each call rebuilds the buttons.
                    container.removeAllViews();
                    addItems(items);

                    // Styles run after addItems so the buttons exist when looked up. The key "#",
                    // compared case-insensitively, styles the whole row; any other key is used as
                    // a tag for findViewWithTag within the row.
                    Iterator<Map.Entry<String,Object>> iterator = styles.entrySet().iterator();

                    while(iterator.hasNext()){
                        Map.Entry<String,Object> item = iterator.next();

                        String tag = item.getKey();
                        LinkedTreeMap<String,Object> style = (LinkedTreeMap) item.getValue();

                        if(tag!=null && (item.getKey().compareToIgnoreCase("#")==0)){

                            MIAStyler.bindStyle(getActivity(),container,Utils.parseLinkedTreeMapToHashMap(style));
                        }else{
                            View view_child = container.findViewWithTag(tag);
                            MIAStyler.bindStyle(getActivity(),view_child,Utils.parseLinkedTreeMapToHashMap(style));
                        }

                    }
                }
            });

        }
    }

    @Override
    public DataModel onDataRequestedByComponent(String callerId) {
        return null;
    }

    @Override
    public Object onMessageRecived(String caller_id, String caller_name, Object object) {
        try {
            // Only Integer messages are handled; anything else is ignored, and the method always
            // returns null.
            if(object  instanceof  Integer){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Integer position = (Integer) object;
                        resetButtons();
                        // Example: with three buttons and position 1, resetButtons turns all text
                        // white, then button 1 gets the highlight colour and is the only one
                        // selected; a position outside 0..2 leaves none selected.
                        for(int i = 0; i < container.getChildCount(); i ++){
                            Button b = (Button) container.getChildAt(i);
                            if(position == i){
                                b.setTextColor(Color.parseColor("#626FAF"));
                            }
                            b.setSelected(position == i);
                        }
                    }
                });

                }

        }catch (Exception e){

        }
        return null;
    }

    @Override
    public void onUserLogin(HashMap<String, String> user_args) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void applyStyle(HashMap<String, String> css) {

    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {
        // Requests data for this component from its target; the reply arrives through
        // onDataChanged.
        this.onMIADataDispatcherListener.onRequestComponentData(this.component.getUid(),this.component.getTarget_uid(),false);
    }

    @Override
    public String getTargetId() {
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return this.getTargetId();
    }

    @Override
    public void onRegisterEventListener(String s, String s1, String s2) {

    }

    @Override
    public void onEventDispatched(String s, String s1, String s2) {

    }
}
