/*
 * Builds a screen at runtime from a ComponentWrapper configuration, as a support-library Fragment.
 * onCreateView loads a name-to-class map from the asset components_list.json and walks the
 * configuration with ComponentMapper. It sorts components into those whose class loads and those
 * that don't, moves a few to the front, then creates each one. Fragment instances become child
 * fragments in their own host layout; every other instance is set up as a service component and
 * started. Both kinds share this container's data and message dispatchers, and the configuration
 * must be set before the view is created. onResume reads the one-shot "dismissSegueData" entry
 * from ObjectStore, forwards it as messages and then deletes it.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.BitmapLoader;
import com.zentetix.framework.ComponentContainer;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.UIService;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnFragmentActivityListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

public class MIABaseComponentContainer extends Fragment {

    /**
     * Configuration for this screen; when it is still null at onCreateView, only the empty loading
     * wrapper is returned and no component is built.
     */
    private ComponentWrapper cmpWrapper;
    private UIService uiService;
    /**
     * Shared by every component this container creates; built in onCreateView only when no
     * dispatcher was injected through the setters.
     */
    private MIADataDispatcher dataDispatcher;
    private MIAMessageDispatcher messageDispatcher;
    /**
     * Set by childOf and returned by getParent; this class only stores it.
     */
    private MIABaseComponentContainer parentBaseComponentContainer;

    /**
     * Keyed by target uid; each inner map is handed to every layout component sharing that target
     * uid, and the components fill it themselves.
     */
    private HashMap<String, HashMap<String, OnComponentListener>> componentsCallback = new HashMap<>();
    /**
     * Keyed by target uid, then by service component uid, holding each service's listener after it
     * has started.
     */
    private HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback = new HashMap<>();

    private OnFragmentActivityListener onFragmentActivityListener;

    private ComponentContainer componentContainer;
    private HashMap<String, Integer> componentRequestedCount = new HashMap<>();
    private HashMap<String, ArrayList<NameValuePair>> params = new HashMap<>();

    // HANDLE LOADING
    private ProgressBar pb;
    /**
     * Root view returned by onCreateView; it holds the progress bar above wrapperContainer and
     * takes the container style and background.
     */
    private LinearLayout loadingWrapper;
    /**
     * Stacks linearContainer with the overlay components (no-data view, pager, pager indicator) so
     * that overlays don't use linear space.
     */
    private FrameLayout wrapperContainer;
    /**
     * Style entries from the configuration, or an empty list when the configuration's styles are
     * not an ArrayList.
     */
    private  ArrayList<LinkedTreeMap<String, Object>> styles;
    /**
     * Maps a component name from the configuration to a class name for Class.forName; it stays
     * empty if the asset can't be read.
     */
    private  HashMap<String, String> components_list;

    private  LinearLayout linearContainer;
    /**
     * Passed to MIALayoutManager for every component; 0 when the configuration has no value for
     * it.
     */
    private  int fixed_content;
    /**
     * Copied into each component when it is created, so a change after onCreateView doesn't reach
     * components that already exist.
     */
    private  String instance_id = "";
    /**
     * Stays -1 until setIndexForPager is called.
     */
    private int indexForPager = -1;

    /**
     * Holds the layout components created during the latest onCreateView; it is cleared at the
     * start of each call.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Caches uid to view id, so a uid gets the same id when the view is rebuilt, and its values
     * are probed to avoid clashes.
     */
    private HashMap<String, Integer> viewIdsByUid = new HashMap<>();
    private ArrayList<ComponentSingleton> componentsNotFound;
    private ArrayList<ComponentSingleton> componentsFound;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.log("# MIA-BASE-COMPONENT-CONTAINER : onCreateView CALLED !!!");
        // componentContainer is set only when the activity implements ComponentContainer, yet
        // onResume and onHiddenChanged call it without a check.
        if (getActivity() instanceof ComponentContainer) {
            this.componentContainer = (ComponentContainer) getActivity();
        }
        // TO SHOW LOADING
        loadingWrapper = new LinearLayout(getActivity());
        // These must be LinearLayout.LayoutParams, because getParamsForThisFragment casts the
        // view's current params to that type.
        loadingWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingWrapper.setOrientation(LinearLayout.VERTICAL);

        // With no configuration, the activity's listener is told about the replace, and the
        // wrapper is returned with only the configured margins and sizes.
        if (cmpWrapper == null) {
            this.onFragmentActivityListener = ((ComponentContainer) getActivity()).getListener();
            onFragmentActivityListener.onReplace();

            super.onCreateView(inflater, container, savedInstanceState);

            Debug.log("# RETURNING LOADING-WRAPPER.");
            loadingWrapper.setLayoutParams(getParamsForThisFragment(loadingWrapper));
            return loadingWrapper;
        }

        // TO HANDLE PROGRESS BAR
        pb = new ProgressBar(getActivity());

        // INDETERMINATE LOADING
        pb.setIndeterminate(true);

        // TO MAKE INVISIBLE AT BEGINNING
        pb.setVisibility(View.GONE);

        // Added before wrapperContainer, so in the vertical wrapper the progress bar sits above
        // the content.
        loadingWrapper.addView(pb);


        // TO FETCH JSON SCHEMA FROM ASSET
        components_list = new HashMap<>();
        InputStream components_list_is = null;
        try {
            // If this read fails, components_list stays empty; each later lookup then returns
            // null, Class.forName throws, and every component lands in componentsNotFound.
            components_list_is = getActivity().getAssets().open("components_list.json");
            components_list = JSONParser.getInstance().parse(components_list_is,HashMap.class);
            components_list_is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // TO WRAP THE LINEAR-LAYOUT IN A FRAMELAYOUT
        wrapperContainer = new FrameLayout(getActivity());
        wrapperContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // CHECK IS "fixed_content" EXIST TO APPLY STYLE
        try {
            // Any exception in this chain, such as missing layout params, leaves fixed_content at
            // 0.
            fixed_content = cmpWrapper.getLayout_params().getFixed_content();
        } catch (Exception e) {
            e.printStackTrace();
            fixed_content = 0;
        }

        // A parent can inject its own dispatchers before this view is created, so nested
        // containers share one message and data bus.
        if (dataDispatcher == null) {
            dataDispatcher = new MIADataDispatcher();
        }

        if (messageDispatcher == null) {
            messageDispatcher = new MIAMessageDispatcher();
        }

        // RECEIVING STYLES FROM PARENT
        if (cmpWrapper.getStyles() instanceof ArrayList) {
            styles = (ArrayList<LinkedTreeMap<String, Object>>) cmpWrapper.getStyles();
        } else {
            styles = new ArrayList<>();
        }


        // TO SHOW WHEN LOADING OPERATIONS END
        loadingWrapper.addView(wrapperContainer);

        // TO BUILD A VIEW CONTAINER FOR THIS FRAGMENT
        linearContainer = new LinearLayout(getActivity());
        linearContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        linearContainer.setOrientation(LinearLayout.VERTICAL);


        wrapperContainer.addView(linearContainer);

        // Rebuilt on every onCreateView, so recreating the view doesn't keep components from an
        // earlier pass.
        componentsNotFound = new ArrayList<>();
        componentsFound = new ArrayList<>();
        fragments.clear();

        ComponentMapper.getInstance().mapComponentWrapper(cmpWrapper, new ComponentMapper.MapperCallbacks() {
            @Override
            public void onComponentFound(ComponentWrapper.ComponentModel componentModel, int depth, String uid) {
                try {
                    // The class is resolved here only to sort components into the two lists;
                    // fetchComponent resolves and creates it again.
                    Class.forName(components_list.get(componentModel.getName()));
                    componentsFound.add(new ComponentSingleton(componentModel, depth, uid));
                } catch (Exception e) {
                    componentsNotFound.add(new ComponentSingleton(componentModel, depth, uid));
                }
            }
        });


        Debug.log("# COMPONENTS NOT MAPPED OR NOT PRESENT IN FRAMEWORK:");
        for (final ComponentSingleton component : componentsNotFound) {
            Debug.log("\t# " + component.toString());
        }

        Debug.log("# COMPONENTS MAPPED AND PRESENT IN FRAMEWORK:");
        for (final ComponentSingleton component : componentsFound) {
            Debug.log("\t# " + component.toString());
        }

        // Order matters: the navbar styler is moved last, so it ends up first. Example: [a,
        // uicontrol(search), b, std_navbar_styler] becomes [uicontrol, a, b, std_navbar_styler],
        // then [std_navbar_styler, uicontrol, a, b].
        putComponentOnTop(componentsFound, "mia.uicontrol", "mia.ui.search_view");
        putComponentOnTop(componentsFound, "std_navbar_styler", null);


        // Components are created in list order, which is also the top-to-bottom order in which
        // their hosts are added to linearContainer.
        for (final ComponentSingleton component : componentsFound) {
            fetchComponent(component);
        }

        // ONLY THE FIRST "containerStyle" ENTRY IS APPLIED
        if (styles != null && styles.size() > 0) {
            for (final LinkedTreeMap<String, Object> style : styles) {
                final String name = (String) style.get("name");
                if (name.equalsIgnoreCase("containerStyle")) {
                    final ArrayList<LinkedTreeMap<String, Object>> items = (ArrayList<LinkedTreeMap<String, Object>>) style.get("items");
                    for (LinkedTreeMap<String, Object> innerItem : items) {
                        final String id_container = innerItem.get("id").toString();
                        LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) innerItem.get("rules");
                        if (id_container.equalsIgnoreCase("container")) {
                            try {
                                for (final Map.Entry<String, Object> entrySet : rules.entrySet()) {
                                    if (entrySet != null && entrySet.getKey() != null && entrySet.getValue() != null) {
                                        final LinkedTreeMap<String, Object> rule = (LinkedTreeMap<String, Object>) entrySet.getValue();
                                        if (entrySet.getKey() != null && entrySet.getKey().compareToIgnoreCase("#") == 0) {
                                            MIAStyler.bindStyle(getActivity(), loadingWrapper, Utils.parseLinkedTreeMapToHashMap(rule));
                                            try {
                                                // A rule without "background-image" makes toString
                                                // throw; that is caught here, so the style bound
                                                // above still applies and only the background is
                                                // skipped.
                                                Drawable image = BitmapLoader.getImage(IPConstants.getKeySafely((rule.get("background-image").toString())), getActivity());
                                                loadingWrapper.setBackgroundDrawable(image);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Runs last, so the configured margins and match_parent sizes override the defaults set
        // when the wrapper was created.
        loadingWrapper.setLayoutParams(getParamsForThisFragment(loadingWrapper));
        return loadingWrapper;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the activity's UI on every resume, which also happens when returning from
        // another screen.
        componentContainer.updateUI();

        // "dismissSegueData" is a one-shot hand-off: if it is present, two messages are sent and
        // the entry is deleted.
        final ObjectStore objectStore = new ObjectStore(getContext());

        if (objectStore.contains("dismissSegueData")) {

            // NOTIFY THE CATEGORY FILTER ADAPTER THAT THIS CONTAINER RESUMED AFTER A DISMISSED SEGUE.
            try {
                final MessageModel msgModel = new MessageModel(null, null, "container.on_resume");
                // The message has no payload, only the action "container.on_resume", and goes to
                // the component registered under this name.
                messageDispatcher.dispatchMessageByComponentName("mia.category_filter_adapter", msgModel);
            } catch (Exception i) {
                i.printStackTrace();
            }

            try {
                final HashMap<String, Object> map = objectStore.get("dismissSegueData", HashMap.class);
                // Only a non-null ArrayList under "set" is forwarded, as the payload of a
                // "setValue" message to the component named "mia.mux".
                if (map != null && map.containsKey("set") && map.get("set") != null && map.get("set") instanceof ArrayList) {
                    final ArrayList<HashMap<String, Object>> set = (ArrayList<HashMap<String, Object>>) map.get("set");
                    final MessageModel msgModel = new MessageModel(set, null, "setValue");
                    messageDispatcher.dispatchMessageByComponentName("mia.mux", msgModel);
                }
            } catch (Exception i) {
                i.printStackTrace();
            }

            // Removed even if either dispatch threw, so the stored data is acted on at most once.
            objectStore.remove("dismissSegueData");
        }
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The activity's UI is also refreshed whenever a fragment transaction shows or hides this
        // container.
        componentContainer.updateUI();
    }

    /**
     * INSTANTIATE AND FETCH A MAPPED COMPONENT
     */
    private void fetchComponent(final ComponentSingleton component) {
        final String comp_id = component.getUid();
        String comp_height = "", comp_width = "";
        String comp_weight = "";

        // If any link in the args/params chain is missing, all three values stay empty strings.
        try {
            comp_height = component.getComponentModel().getArgs().getParams().getHeight();
            comp_width = component.getComponentModel().getArgs().getParams().getWidth();
            comp_weight = component.getComponentModel().getArgs().getParams().getWeight();
        } catch (Exception e) {
            // NO PARAMS: KEEP DEFAULTS
        }

        // INNER STYLES
        LinkedTreeMap<String, Object> styler = null;
        HashMap<String, Object> stlr = null;
        // Style rules are looked up by the component's uid; if none are found, stlr stays null and
        // fetchLayoutComponent skips setStyles.
        try {
            styler = Utils.getStyleRulesById(comp_id, styles);
            stlr = Utils.parseLinkedTreeMapToHashMap(styler);
        } catch (Exception e) {
            // NO STYLE RULES FOR THIS COMPONENT
        }
        // PARSE WEIGHT, DEFAULTING TO 0
        float weight = 0;
        // An empty or non-numeric weight throws here and leaves 0; for example, "2.5" gives 2.5f.
        try {
            weight = Float.parseFloat(comp_weight);
        } catch (Exception e) {
            // INVALID OR MISSING WEIGHT
        }
        // GENERATE MATCH PARENT ADAPTIVE OR WRAP CONTENT LAYOUT PARAMS
        LinearLayout.LayoutParams lparams = MIALayoutManager.makeComponentContainerLayoutParams(getActivity(), fixed_content, weight, comp_width, comp_height);

        // These names override the computed params: weight 1 with height 0 makes them share the
        // leftover vertical space in linearContainer, while summary_view takes only the height of
        // its content.
        if (component.getComponentModel().getName().equalsIgnoreCase("confirm_button") || component.getComponentModel().getName().equalsIgnoreCase("mia.split_view") || component.getComponentModel().getName().equalsIgnoreCase("list_view")) {
            // FILL THE REMAINING SPACE
            lparams.weight = 1;
            lparams.height = 0;
            lparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (component.getComponentModel().getName().equalsIgnoreCase("summary_view")) {
            lparams.weight = 0;
            lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }


        // The mapped uid is copied onto the model so that the component and both dispatchers see
        // the same uid that names its view and fragment tag.
        component.getComponentModel().setUid(component.getUid());
        try {
            // Created through the no-arg constructor; if creation or either cast fails, the error
            // is printed and only this component is skipped.
            final Class c = Class.forName(components_list.get(component.getComponentModel().getName()));
            final Object referred_component_obj = c.newInstance();

            if (referred_component_obj instanceof Fragment) {
                fetchLayoutComponent((MIABaseFragmentComponent) referred_component_obj, component.getComponentModel(), stlr, styles, lparams);
            } else {
                fetchServiceComponent((MIABaseServiceComponent) referred_component_obj, component.getComponentModel(), stlr, styles);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * FETCH UI COMPONENT
     */
    private void fetchLayoutComponent(MIABaseFragmentComponent st, ComponentWrapper.ComponentModel component, HashMap<String, Object> styler, ArrayList<LinkedTreeMap<String, Object>> styles, LinearLayout.LayoutParams lparams) {
        if (components_list != null && components_list.size() > 0) {
            // Derived from the uid and cached, so the host view id stays the same across view
            // rebuilds.
            final int component_view_id = getUidIntegerForm(component.getUid());

            // TO ASSIGN A UNIQUE ID TO THIS CONTAINER
            final LinearLayout contCurrentView = new LinearLayout(getActivity());
            contCurrentView.setId(component_view_id);
            contCurrentView.setLayoutParams(lparams);
            contCurrentView.setBackgroundColor(Color.TRANSPARENT);

            /**
             * CALLBACK SECTION
             */
            HashMap<String, OnComponentListener> target_cmpCallback = componentsCallback.get(component.getTarget_uid());
            if (target_cmpCallback == null) {
                target_cmpCallback = new HashMap<>();
                componentsCallback.put(component.getTarget_uid(), target_cmpCallback);
            }
            // Everything is set before registration and before the transaction is committed, so
            // the fragment already has its context and dispatchers when its own lifecycle starts.
            try {
                st.setContext(getActivity());
                st.setComponent(component);
                st.setDataDispatcher(dataDispatcher);
                st.setMessageDispatcher(messageDispatcher);
                st.setComponentsCallback(target_cmpCallback);
                st.setOnMIADataDispatcherListener(dataDispatcher.getOnMIADataDispatcherListener());
                st.setMiaBaseComponentContainer(this);

                if (styler != null) { // Se presente
                    st.setStyles(styler);
                }

                st.setInstance_id(instance_id);

                if (styles != null) {
                    st.setAll_styles(styles);
                }

                st.setOnFragmentActivityListener(onFragmentActivityListener);

                // REGISTER COMPONENTS
                st.setOnMessageDispatcherListener(messageDispatcher);
                // Registered under its uid, name and target uid; this registration is what
                // dispatchMessageByComponentName in onResume uses to find a component by name.
                messageDispatcher.registerComponent(component.getUid(), component.getName(), component.getTarget_uid(), st);

                // canReturnData() is passed along with the component, so the data dispatcher knows
                // whether this component can supply data.
                dataDispatcher.addComponent(component, st, st.canReturnData());

                /**
                 *  NO-DATA VIEW, PAGER AND PAGER INDICATOR ARE PLACED IN THE FRAME WRAPPER
                 */

                if (st instanceof MIANoDataViewComponent || st instanceof MIAPagerComponent || st instanceof MIAPagerIndicatorComponent) {
                    final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (st instanceof MIAPagerComponent) {
                        param.addRule(RelativeLayout.BELOW, R.id.mia_pager_indicator);
                        // The FrameLayout wrapper ignores that rule. With an indicator in this
                        // configuration the pager takes the indicator's 56dp top margin too; its
                        // pages already leave room below that for the indicator itself.
                        for (final ComponentSingleton found : componentsFound) {
                            if (found.getComponentModel().getName().equalsIgnoreCase("segmented_pager_navigator")) {
                                // Applied once for each found segmented_pager_navigator, always
                                // with the same value; at density 3.0 this is 168 px.
                                param.topMargin = (int) (getResources().getDisplayMetrics().density * 56);
                            }
                        }
                    } else {

                        if (st instanceof MIAPagerIndicatorComponent) {
                            // RELATED TO APPBAR AND PAGEINDICATOR: 56dp TOP MARGIN.
                            float result = getResources().getDisplayMetrics().density * 56;
                           // The same density times 56 conversion as for the pager, for example 56
                           // * 2.0 = 112 px at density 2.0.
                           param.topMargin = (int)result;
                        }
                    }
                    contCurrentView.setLayoutParams(param);

                    wrapperContainer.addView(contCurrentView);
                    // replace() targets the host view by id and tags the fragment with the uid, so
                    // it can be found in the child fragment manager by uid.
                    getChildFragmentManager().beginTransaction().replace(contCurrentView.getId(), st, component.getUid()).commit();
                } else {
                    linearContainer.addView(contCurrentView);
                    getChildFragmentManager().beginTransaction().replace(contCurrentView.getId(), st, component.getUid()).commit();
                }

                // Kept as the child component fragments of the current view.
                fragments.add(st);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * FETCH SERVICE COMPONENT
     */
    private void fetchServiceComponent(MIABaseServiceComponent st, ComponentWrapper.ComponentModel component, HashMap<String, Object> styler, ArrayList<LinkedTreeMap<String, Object>> styles) {
        if (components_list != null && components_list.size() > 0) {
            // Unlike layout components, service components get no host view; they are registered,
            // started and then given a callback entry.
            final String component_id = component.getUid();

            /**
             * CALLBACK SECTION
             */
            try {
                st.setContext(getActivity());
                st.setActivity(getActivity());
                st.setComponent(component);
                st.setMiaBaseComponentContainer(this);

                if (styler != null) {
                    // Se presente stile nel JSON
                    st.setStyles(styler);
                }

                if (styles != null) {
                    st.setAll_styles(styles);
                }

                st.setMessageDispatcher(messageDispatcher);

                // REGISTER COMPONENTS
                st.setDataDispatcher(dataDispatcher);
                st.setInstance_id(instance_id);
                st.setComponents_service_list(components_list);
                st.setOnMessageDispatcherListener(messageDispatcher);
                messageDispatcher.registerComponent(component.getUid(), component.getName(), component.getTarget_uid(), st);
                st.setOnMIADataDispatcherListener(dataDispatcher.getOnMIADataDispatcherListener());
                dataDispatcher.addComponent(component, st, st.canReturnData());
                // start() runs only after the component holds its context, styles and both
                // dispatchers and has been registered with them.
                st.start();
                // The listener is read after start(); a second service with the same uid under the
                // same target replaces the earlier entry.
                HashMap<String, OnServiceComponentListener> target_cmpCallback = componentsServiceCallback.get(component.getTarget_uid());
                if (target_cmpCallback == null) {
                    target_cmpCallback = new HashMap<>();
                    componentsServiceCallback.put(component.getTarget_uid(), target_cmpCallback);
                }
                target_cmpCallback.put(component_id, st.getOnServiceComponentListener());


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * GETTERS, SETTERS, REGISTER AND UNREGISTER LISTENERS SECTION
     */
    public ComponentWrapper getConfiguration() {
        return cmpWrapper;
    }

    /**
     * Must be called before onCreateView builds the view; otherwise the empty loading wrapper is
     * returned.
     */
    public void setConfiguration(ComponentWrapper cmpWrapper) {
        this.cmpWrapper = cmpWrapper;
    }

    public void setUiService(UIService uiService) {
        this.uiService = uiService;
    }

    public String getInstance_id() {
        return instance_id;
    }

    /**
     * Must be set before onCreateView, because the value is copied into each component as it is
     * created.
     */
    public void setInstance_id(String instance_id) {
        Debug.log("# SETTING INSTANCE ID TO MIABASECOMPONENTCONTAINER : " + instance_id);
        this.instance_id = instance_id;
    }

    public void setOnFragmentActivityListener(OnFragmentActivityListener onFragmentActivityListener) {
        this.onFragmentActivityListener = onFragmentActivityListener;
    }

    public MIAMessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    public MIADataDispatcher getDataDispatcher() {
        return dataDispatcher;
    }

    /**
     * Setting this before onCreateView makes this container use the given dispatcher instead of
     * creating its own.
     */
    public void setMessageDispatcher(MIAMessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    /**
     * As with the message dispatcher, setting this before onCreateView lets nested containers
     * share one instance.
     */
    public void setDataDispatcher(MIADataDispatcher dataDispatcher) {
        this.dataDispatcher = dataDispatcher;
    }


    public void childOf(MIABaseComponentContainer parentBaseComponentContainer) {
        this.parentBaseComponentContainer = parentBaseComponentContainer;
    }

    public MIABaseComponentContainer getParent() {
        return this.parentBaseComponentContainer;
    }

    public void setIndexForPager(int index) {
        this.indexForPager = index;
    }

    public int getIndexForPager() {
        return this.indexForPager;
    }


    /**
     * GLOBALIZE LOADING
     */
    private void onLoading(final boolean onLoad) {
        // Posted to the UI thread, so it can be called from any thread; true shows the progress
        // bar and hides the content, false does the reverse.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onLoad) {
                    pb.setVisibility(View.VISIBLE);
                    wrapperContainer.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.GONE);
                    wrapperContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * GET Integer FORM OF UID FORMATTED AS "String" TO AVOID IDS CONFLICT
     */
    private int getUidIntegerForm(String uidStringForm) {
        // A uid seen before gets its cached id back, so ids stay stable and are not probed again.
        if (viewIdsByUid.containsKey(uidStringForm)) {
            return viewIdsByUid.get(uidStringForm);
        }
        final String uidKey = uidStringForm;
        StringBuffer buf = new StringBuffer(uidStringForm);
        // Scanned from the end, so deleting a dot never shifts characters that have not been
        // checked yet.
        for (int i = buf.length() - 1; i >= 0; i--) {
            if (buf.charAt(i) == '.') {
                buf.deleteCharAt(i);
            }
        }
        uidStringForm = buf.toString();
        int component_view_id = 10; // DEFAULT VALUE

        // Example: "1.2.3" becomes "123" and gives 1230. A number above Integer.MAX_VALUE / 10, or
        // one too long for a long, keeps the default of 10.
        if (StringUtils.isNumeric(uidStringForm)) {
            try {
                final long parsed = Long.parseLong(uidStringForm);
                if (parsed <= Integer.MAX_VALUE / 10) {
                    component_view_id = (int) parsed * 10;
                }
            }
            catch (NumberFormatException i) {
                // TOO LARGE: KEEP DEFAULT
            }
        } else {
            // Non-numeric uids are turned into an id by Utils.getCharsSum instead.
            component_view_id = Utils.getCharsSum(uidStringForm);
        }

        // Linear probing: if two uids both come out as 10, the first gets 10 and the second gets
        // 11.
        while (viewIdsByUid.containsValue(component_view_id)) {
            component_view_id++;
        }
        // Cached under the original dotted uid, which is the key checked at the start.
        viewIdsByUid.put(uidKey, component_view_id);
        return component_view_id;
    }


    /**
     * Moves the first component whose name matches to index 0; the others keep their relative
     * order.
     */
    private void putComponentOnTop(final ArrayList<ComponentSingleton> components, final String componentName, final String uiViewIdentifierForUiControlComponent) {
        if (components == null || componentName == null) return;
        int indexOfNavBar = -1;
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i).getComponentModel().getName().equalsIgnoreCase(componentName)) {

                // CHECK FOR MIA.UI_CONTROL COMPONENT ONLY
                boolean jump = false;
                // When an identifier is given, the match must have args whose ui_view_identifier
                // equals it; otherwise nothing is moved.
                if (uiViewIdentifierForUiControlComponent != null && (components.get(i).getComponentModel().getArgs() == null || !uiViewIdentifierForUiControlComponent.equalsIgnoreCase(components.get(i).getComponentModel().getArgs().getUi_view_identifier()))) {
                    jump = true;
                }

                // ONLY THE FIRST COMPONENT WITH THIS NAME IS CONSIDERED
                if (!jump) {
                    indexOfNavBar = i;
                }
                // Stops at the first name match even when it was rejected, so a later component
                // with the same name and the right identifier is never moved.
                break;
            }
        }

        if (indexOfNavBar != -1) {
            final ComponentSingleton componentFound = components.remove(indexOfNavBar);
            components.add(0, componentFound);
        }
    }

    /**
     * Changes the view's current params in place and returns the same object; margins are always
     * copied, but width and height change only for "match_parent".
     */
    private LinearLayout.LayoutParams getParamsForThisFragment(View parentView) {
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) parentView.getLayoutParams();
        if (cmpWrapper != null && cmpWrapper.getLayout_params() != null) {
            lparams.leftMargin = cmpWrapper.getLayout_params().getMargin_left();
            lparams.topMargin = cmpWrapper.getLayout_params().getMargin_top();
            lparams.rightMargin = cmpWrapper.getLayout_params().getMargin_right();
            lparams.bottomMargin = cmpWrapper.getLayout_params().getMargin_bottom();
            if (cmpWrapper.getLayout_params().getWidth() != null && cmpWrapper.getLayout_params().getWidth().equalsIgnoreCase("match_parent")) {
                lparams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            if (cmpWrapper.getLayout_params().getHeight() != null && cmpWrapper.getLayout_params().getHeight().equalsIgnoreCase("match_parent")) {
                lparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        }

        return lparams;
    }

    /**
     * One component found by ComponentMapper, with its nesting depth and uid; here the depth is
     * used only in log output.
     */
    class ComponentSingleton {
        private ComponentWrapper.ComponentModel componentModel;
        private int depth;
        private String uid;

        public ComponentSingleton(ComponentWrapper.ComponentModel componentModel, int depth, String uid) {
            this.componentModel = componentModel;
            this.depth = depth;
            this.uid = uid;
        }

        public ComponentWrapper.ComponentModel getComponentModel() {
            return componentModel;
        }

        public int getDepth() {
            return depth;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return "Name:\t" + getComponentModel().getName() + "\tDepth:\t" + getDepth() + "\tuId:\t" + getUid();
        }
    }

}
