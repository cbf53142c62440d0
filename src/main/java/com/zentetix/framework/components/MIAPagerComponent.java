/*
 * Hosts a horizontal pager whose pages are child component containers, each built from a JSON
 * controller configuration carried in an intent's extras. A "loadPages" message with a DataModel
 * triggers the build: fetchControllers makes one container per controller_sequence entry, or one
 * per data row when the sequence has exactly one entry, and the pager is added to the vertical
 * layout made in onCreateView. So onCreateView must run before "loadPages", and integer position
 * messages need the pager to exist. Page changes are mirrored both ways with the
 * "segmented_pager_navigator" component, and after each change the current page's "list_view" data
 * is saved in the ObjectStore under "ds_data".
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIAPagerComponent extends MIABaseFragmentComponent implements ViewPager.OnPageChangeListener {

    private LinearLayout linearLayout;
    private ViewPager pager;
    private MIAPagerComponentAdapter adapter;
    /**
     * Controller entries read from the component args; fetchControllers and the "getTitles" branch
     * both refresh this field.
     */
    private ArrayList<HashMap<String, Object>> controller_sequence;
    /**
     * Page containers in pager order, so list index equals page position; getDataSourceData relies
     * on this when it looks up the page at indicator_position.
     */
    private ArrayList<MIABaseComponentContainer> controllers;
    /**
     * Last known selected page, updated before the pager moves in onMessageRecived, so the
     * resulting onPageSelected call does not echo the position back to the navigator.
     */
    private int indicator_position = 0;
    /**
     * Latest ViewPager scroll state; onPageScrolled acts only while it is not idle, i.e. while
     * dragging or settling.
     */
    private int scrollState = 0;
    /**
     * Built once on the first non-idle scroll and reused for every later release.
     */
    private MessageModel releaseTouchMessage;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the user drags or the pager settles, each page's "list_pull_refresh" component is
        // told to release its touch, so a pull gesture in progress inside a page does not stay
        // active during the swipe.
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            if (releaseTouchMessage == null) {
                releaseTouchMessage = new MessageModel();
                releaseTouchMessage.setTrigger_event("releaseTouch");
            }
            if (controllers != null) {
                for (MIABaseComponentContainer controller : controllers) {
                    releaseTouchOnChildren(controller);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Equal positions are skipped: when the navigator drove the change, indicator_position
        // already holds the new value, so nothing is sent back and no second data fetch runs.
        if (position != indicator_position) {
            onMessageDispatcherListener.dispatchMessageByComponentName("segmented_pager_navigator", position);
            indicator_position = position;
            getDataSourceData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Values are the ViewPager SCROLL_STATE_* constants.
        scrollState = state;
    }


   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is only the holder; the pager is added to it later, when "loadPages" arrives.
        super.onCreateView(inflater, container, savedInstanceState);
       try {
           linearLayout = new LinearLayout(context);
           linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
           linearLayout.setOrientation(LinearLayout.VERTICAL);
       } catch (Exception e) {
           e.printStackTrace();
       }
        // If building the layout failed, an empty View is returned so the fragment still has a
        // view.
        return linearLayout == null ? new View(getActivity()) : linearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported only here, once the view and its layout already exist.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }


    @Override
    public void onParamsRequired() {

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
    public void applyStyle(HashMap<String, String> settings) {

    }

    /**
     * Handles three kinds of input: an Integer moves the pager to that page, and a MessageModel is
     * handled by its trigger event ("loadPages", "pageLoaded", "getTitles"). Only "getTitles"
     * returns a value; every other case returns null.
     */
    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        //here I respond to the triggers for this component
        if (message instanceof Integer) {
            Debug.log("# RECEIVED NEW POSITION : " + message);
            // Set before setCurrentItem so onPageSelected finds the position unchanged and does
            // not redispatch it; the data fetch is then done directly on the next line.
            indicator_position = (int)message;
            pager.setCurrentItem(indicator_position);
            getDataSourceData();
        } else if (message instanceof MessageModel) {
            MessageModel request = (MessageModel)message;
            String trigger_event = request.getTrigger_event();
            if (trigger_event.equalsIgnoreCase("loadPages")) {
                Object extra_info = request.getExtra_info();
                // Only a DataModel payload builds pages; it supplies the rows when the controller
                // sequence has a single entry.
                if ( extra_info != null && extra_info instanceof DataModel) {
                    DataModel dataModel = (DataModel)extra_info;
                    int top_margin = 0;
                    // A failed measurement leaves the margin at 0, so the pager starts at the top
                    // of the layout.
                    try {
                        top_margin = getTopMargin();
                    }
                    catch (Exception e) {
                        // exit silently
                    }
                    try {
                        pager = new ViewPager(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.topMargin = top_margin;
                        pager.setLayoutParams(params);
                        pager.setId(R.id.mia_pager);
                        pager.addOnPageChangeListener(this);
                        controllers = fetchControllers(dataModel);
                        adapter = new MIAPagerComponentAdapter(getChildFragmentManager(), controllers);
                        pager.setAdapter(adapter);
                        // The limit equals the page count, so every page stays held by the pager
                        // and can be reached by getDataSourceData and releaseTouchOnChildren, not
                        // only the neighbours of the current page.
                        pager.setOffscreenPageLimit(adapter.getCount());
                        linearLayout.addView(pager);
                        // Styling is applied after the adapter and listener are set, as the last
                        // step of the build.
                        bindStyle(pager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (trigger_event.equalsIgnoreCase("pageLoaded")) {
                if ( request.getExtra_info() instanceof  Integer ) {
                    int index = (int)request.getExtra_info();
                    // Data is fetched only when the page that finished loading is the one on
                    // screen; pages loading in the background are ignored.
                    if(index == indicator_position) {
                        getDataSourceData();
                    }
                }
            }
            else if (trigger_event.equalsIgnoreCase("getTitles")) {
                // Titles are listed in controller_sequence order, with "" for a missing or
                // non-string title, so indexes match pages in the multi-entry case. If the args or
                // sequence cannot be read, the list comes back empty.
                ArrayList ret = new ArrayList();
                try {
                    controller_sequence = component.getArgs().getController_sequence();
                    for( HashMap<String, Object> map : controller_sequence ) {
                        try {
                            Object controller_title_o = map.get("controller_title");
                            controller_title_o = ((controller_title_o instanceof String) ? (String)controller_title_o : "");
                            ret.add(controller_title_o);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }
        return null;
    }


    @Override
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }


    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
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
        return null;
    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    /**
     * Builds the page containers. A null or multi-entry sequence (any size except one) gives one
     * page per entry; a null sequence or one with zero entries gives an empty list. A single entry
     * is used as a template repeated once per data row.
     */
    private ArrayList<MIABaseComponentContainer> fetchControllers(DataModel dataModel) {
        ComponentWrapper.Args args = component.getArgs();
        ArrayList<MIABaseComponentContainer> items = new ArrayList<MIABaseComponentContainer>();
        controller_sequence = args.getController_sequence();
        // Exactly one entry switches to the per-row branch below.
        if ( controller_sequence == null || controller_sequence.size() != 1 ) {
            if ( controller_sequence != null ) {
                for (int i = 0 ; i < controller_sequence.size() ; i++){
                    Object instance_id = null, controller = null, title = null;
                    HashMap<String, Object> item = controller_sequence.get(i);
                    try {
                        instance_id = item.get("instance_id");
                        // A missing or non-string value becomes "", which sends the lookup to the
                        // controller class name instead.
                        instance_id = ((instance_id instanceof String) ?  (String)instance_id : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        controller = item.get("controller_class");
                        controller = ((controller instanceof String) ?  (String)controller : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        title = item.get("controller_title");
                        title = ((title instanceof String) ?  (String)title : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Debug.log("# PAGER-COMPONENT [" + i + "] FETCHED instance_id : " + instance_id );
                    Debug.log("# PAGER-COMPONENT [" + i + "] FETCHED controller : " + controller );
                    Debug.log("# PAGER-COMPONENT [" + i + "] FETCHED title : " + title );

                    Intent intent = null;
                    // A non-empty instance id takes priority; otherwise the controller class is
                    // mapped to an activity name and the intent is looked up by that name.
                    if ( instance_id != null && ((String) instance_id).length() > 0 ) {
                        Debug.log("# PAGER-COMPONENT [" + i + "] ADDING FROM INSTANCE : " + instance_id);
                        intent = NavigationFactory.getInstance().getIntentByInstance(context, (String) instance_id);
                    } else {

                        String activityName = MIAClassFactory.getInstance().getActivityName((String) controller);
                        Debug.log("# PAGER-COMPONENT [" + i + "] ADDING FROM ACTIVITY : " + activityName);
                        intent = NavigationFactory.getInstance().getIntentByName(getActivity(), activityName);
                    }
                    Debug.log("# PAGER-COMPONENT [" +i+ "] : INTENT IS NULL ? " + ( intent == null ) );
                    // Null when the intent or its "controller_args" extra is missing; the
                    // container is then given a null configuration.
                    ComponentWrapper configuration = getConfiguration(intent);

                    if (configuration != null) {
                    // drop the navbar styler components from the page configuration
                    int support = 0;
                    // Two passes are needed because the array is sized first. For example, 3
                    // components with one named "std_navbar_styler" (any case) give a 2-slot
                    // array.
                    for (int x = 0; x < configuration.getComponents().length; x++) {
                        if(!configuration.getComponents()[x].getName().equalsIgnoreCase("std_navbar_styler")) support++;
                    }
                    ComponentWrapper.ComponentModel[] componentsArray = new ComponentWrapper.ComponentModel[support];
                    support = 0;
                    for (int x = 0; x < configuration.getComponents().length; x++) {
                      if(!configuration.getComponents()[x].getName().equalsIgnoreCase("std_navbar_styler")) {
                        componentsArray[support] = configuration.getComponents()[x];
                        support++;
                      }
                    }
                    configuration.setComponents(componentsArray);
                    }

                    MIABaseComponentContainer container = new MIABaseComponentContainer();
                    container.setIndexForPager(i);
                    container.childOf(getMiaBaseComponentContainer());
                    container.setOnFragmentActivityListener(null);
                    container.setUiService(null);
                    // The index is appended to the id, e.g. "news" at index 2 becomes "news2", so
                    // pages built from the same instance get distinct ids.
                    container.setInstance_id((String) instance_id + i);
                    container.setConfiguration(configuration);
                    items.add(container);
                }
            }
        } else {
            // Page index for the per-row branch, counting the data rows.
            int i = 0;

            Object instance_id = null, controller = null;
            HashMap<String, Object> item = controller_sequence.get(0);
            try {
                instance_id = item.get("instance_id");
                instance_id = ((instance_id instanceof String) ?  (String)instance_id : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                controller = item.get("controller_class");
                controller = ((controller instanceof String) ?  (String)controller : "");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // One page per data row, all sharing the same intent and configuration source.
            for (HashMap<String, Object> entry : dataModel.getData()){
                Intent intent = null;

                if ( instance_id != null && ((String) instance_id).length() > 0 ) {
                    intent = NavigationFactory.getInstance().getIntentByInstance(context, (String) instance_id);
                } else {
                    String activityName = MIAClassFactory.getInstance().getActivityName((String) controller);
                    intent = NavigationFactory.getInstance().getIntentByName(getActivity(), activityName);
                }
                ComponentWrapper configuration = getConfiguration(intent);
                MIABaseComponentContainer container = new MIABaseComponentContainer();
                container.setIndexForPager(i);
                container.childOf(getMiaBaseComponentContainer());

                for (Map.Entry<String, Object> block : entry.entrySet()) {
                    // Each row value is copied into the host activity's intent under
                    // key_instanceId + index. For example, key "title", instance "news", row 0
                    // gives "title_news0", which keeps rows from overwriting each other.
                    Utils.copyBundleValue( block.getKey() + "_" + instance_id + i, block.getValue(), getActivity().getIntent() );
                    Debug.log("# SQUID, copied : " + block.getKey() + "_" + instance_id + i + " = " + block.getValue() );
                }

                container.setOnFragmentActivityListener(null);
                container.setUiService(null);
                container.setInstance_id((String) instance_id + i);
                container.setConfiguration(configuration);

                items.add(container);
                i++;
            }
            // The navigator is told to add items, with the single-entry controller sequence as
            // extra info.
            MessageModel messageModel = new MessageModel();
            messageModel.setMessage("addItems");
            messageModel.setExtra_info(controller_sequence);
            onMessageDispatcherListener.dispatchMessageByComponentName("segmented_pager_navigator", messageModel);
        }

        return items;
    }

    /**
     * Reads the intent's "controller_args" JSON and parses it into a ComponentWrapper. It returns
     * null if the intent, its extras or the string is missing or empty, since the exceptions are
     * caught and the JSON is left as "".
     */
    private ComponentWrapper getConfiguration(Intent intent) {
        ComponentWrapper ret = null;
        String intent_json = "";
        try {
            // Also overwrites the instance_id field with the intent's extra, as a side effect of
            // every configuration lookup.
            instance_id = intent.getExtras().getString("instance_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            intent_json = intent.getExtras().getString("controller_args");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( intent_json != null && intent_json.length() > 0) {
            ret = parseJSON(intent_json);
        }
        return ret;
    }

    private ComponentWrapper parseJSON(String json) {
        JSONParser parser = com.zentetix.framework.JSONParser.getInstance();
        return parser.parse(json, ComponentWrapper.class);
    }


    /**
     * Adds one 56dp bar height for each of three components that answer true: the navbar styler,
     * the search control and the pager indicator. A null or non-boolean answer fails the cast and
     * counts as absent. At density 2.0 each bar is 112px, so navbar plus indicator gives 224px.
     */
    private int getTopMargin() {
        int height = 0;
        boolean navbar_exists = false;
        try {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("navBarExists");
            navbar_exists = (boolean) getMessageDispatcher().dispatchMessageByComponentName("std_navbar_styler", messageModel);
        } catch (Exception e) {
            // exit silently
        }
        boolean search_buttons_exist = false;
        try {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("searchExists");
            search_buttons_exist = (boolean) getMessageDispatcher().dispatchMessageByComponentName("mia.uicontrol", messageModel);
        } catch (Exception e) {
            // exit silently
        }
        boolean pagerIndicator_exist = false;
        try {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("pagerIndicatorExists");
            pagerIndicator_exist = (boolean) getMessageDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", messageModel);
        } catch (Exception e) {
            // exit silently
        }
        int navigation_height = 56;
        // Converts the dp height to pixels for the current screen density.
        int float_navigation_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, navigation_height, getActivity().getResources().getDisplayMetrics());
        if (navbar_exists) {
            height +=  float_navigation_height;
        }
        if (search_buttons_exist) {
            height += float_navigation_height;
        }
        if (pagerIndicator_exist) {
            height += float_navigation_height;
        }

        return height;
    }

    /**
     * Asks the current page's "list_view" for its data and saves the "ds_data" value in a new
     * ObjectStore. Any failure (no controllers yet, index out of range, null or non-map reply) is
     * printed and the store is left unchanged.
     */
    private void getDataSourceData() {
        try {
            //dispatch the message to the data source components in the right page to retrieve there ds data
            MessageModel messageModel_ds = new MessageModel();
            messageModel_ds.setTrigger_event("dataSourceDataRequested");
            // Uses the page's own dispatcher, so only the list on the selected page answers.
            HashMap<String, Object> data = (HashMap)controllers.get(indicator_position)
                    .getMessageDispatcher().dispatchMessageByComponentName("list_view", messageModel_ds);

            //save the data in the ObjectStore
            ObjectStore objectStore = new ObjectStore(getContext());
            objectStore.store("ds_data", data.get("ds_data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the shared releaseTouchMessage to one page; pages without a dispatcher are skipped.
     */
    private void releaseTouchOnChildren(MIABaseComponentContainer aMiaBaseComponent) {
        // Release gesture.
        if (aMiaBaseComponent != null && aMiaBaseComponent.getMessageDispatcher() != null) {
            aMiaBaseComponent.getMessageDispatcher().dispatchMessageByComponentName("list_pull_refresh", releaseTouchMessage);
        }
    }
}
