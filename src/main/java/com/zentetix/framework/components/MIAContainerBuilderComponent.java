/*
 * Service component whose state is built up by three messages that must arrive in order. start
 * caches the base components, styles and layout from its arguments and only then reports ready.
 * "setBuildingConfiguration" merges configuration components into the base list by uid and
 * rebuilds componentWrapper. "setBuildingContext" must come before "beginContainerBuilding",
 * because the latter writes the encoded wrapper and an "isChild" flag into the data map it
 * supplies. The filled map becomes the extras of a ComponentContainer intent sent to the parent.
 */
package com.zentetix.framework.components;

import android.content.Intent;

import com.zentetix.framework.BuildingConfiguration;
import com.zentetix.framework.BuildingContext;
import com.zentetix.framework.ComponentContainer;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/*

Event driven service component.

Builds a container from base components, styles and layout read from its
arguments. A BuildingConfiguration message replaces or adds components,
a BuildingContext message sets the intent data, and beginContainerBuilding
sends the resulting intent to the parent component as "didBuildContainer".

*/

public class MIAContainerBuilderComponent extends MIABaseServiceComponent {

    /**
     * Current component list; setBuildingConfiguration replaces matching entries in it and appends
     * new ones, so it builds up over repeated messages.
     */
    private ArrayList<ComponentWrapper.ComponentModel> baseComponentsArrayList = null;
    /**
     * Replaced by configuration styles only when this is already non-null; if the args gave no
     * styles, it stays null for good.
     */
    private HashMap[] baseStyles = null;
    /**
     * Same rule as baseStyles: configuration replaces it only when it is non-null and the
     * configuration layout has entries.
     */
    private HashMap<String, Object> baseLayout = null;
    /**
     * Wrapper from the most recent setBuildingConfiguration; encoded into "controller_args" when
     * building begins.
     */
    private ComponentWrapper componentWrapper = null;
    /**
     * Map supplied by setBuildingContext; the same map object is filled and then copied into the
     * intent extras.
     */
    private HashMap<String, Object> data = null;

    @Override
    public void start() {
        //get base components arraylist
        try {
            // Each argument is read in its own try, so one failure leaves the others set.
            baseComponentsArrayList = getComponentsFromHashMapArray(component.getArgs().getBase_components());
        }catch(Exception e){ e.printStackTrace();}

        try {
            baseStyles = component.getArgs().getBase_styles();
        }catch(Exception e){ e.printStackTrace();}

        try {
            baseLayout = component.getArgs().getBase_layout();
        }catch(Exception e){ e.printStackTrace();}

        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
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
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }

    @Override
    public void onParamsRequired() {
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), getTargetId(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentUid) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String uiViewUid, String componentUid, String componentEventUid) {

    }

    @Override
    public void onEventDispatched(String uiViewUid, String componentUid, String componentEventUid) {

    }

    @Override
    public Object onMessageRecived(String componentUid, String componentEventUid, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel)
            request = (MessageModel) message;

        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("setBuildingConfiguration")){
            if (request.getMessage() != null && request.getMessage() instanceof BuildingConfiguration) {
                BuildingConfiguration buildingConfiguration = (BuildingConfiguration) request.getMessage();
                // An empty or null configuration style array keeps the current styles instead of
                // clearing them.
                if (baseStyles != null && buildingConfiguration.getStyles() != null &&
                        buildingConfiguration.getStyles().length > 0)
                    baseStyles = buildingConfiguration.getStyles();

                if (baseLayout != null && buildingConfiguration.getLayout() != null &&
                        buildingConfiguration.getLayout().size() > 0)
                    baseLayout = buildingConfiguration.getLayout();

                //get configuration components
                ArrayList<ComponentWrapper.ComponentModel> configurationComponentsArrayList = getComponentsFromHashMapArray(buildingConfiguration.getComponents());

                //use components arrayList to create components to add and remove
                ArrayList<ComponentWrapper.ComponentModel> componentsToAdd = new ArrayList<>();
                ArrayList<ComponentWrapper.ComponentModel> componentsToRemove = new ArrayList<>();
                //removing components
                //updating components
                for (ComponentWrapper.ComponentModel configurationComponent :
                        configurationComponentsArrayList) {
                    // Merge by uid, ignoring case. For example, base [A, B] with configuration [b2
                    // (uid "b"), C] removes B and appends b2 and C, giving [A, b2, C]. Replaced
                    // entries move to the end of the list.
                    ComponentWrapper.ComponentModel componentInArray = getComponentFromArray(baseComponentsArrayList, configurationComponent);
                    //component already present: replace it
                    if (componentInArray != null) {
                        componentsToRemove.add(componentInArray);
                    }
                    //put in update
                    componentsToAdd.add(configurationComponent);
                }

                if (componentsToRemove.size() > 0)
                    baseComponentsArrayList.removeAll(componentsToRemove);

                if (componentsToAdd.size() > 0)
                    baseComponentsArrayList.addAll(componentsToAdd);


                ComponentWrapper.ComponentModel[] arr = null;
                // Copies the list into an array for the ComponentWrapper constructor; a null list
                // becomes an empty array.
                if (baseComponentsArrayList != null){
                    arr = new ComponentWrapper.ComponentModel[baseComponentsArrayList.size()];
                    for (int i = 0; i<arr.length; i++)
                        arr[i] = baseComponentsArrayList.get(i);
                } else {
                    arr = new ComponentWrapper.ComponentModel[0];
                }

                //build a component wrapper with the current configuration
                componentWrapper = new ComponentWrapper(0,1, 1, "NO", "NO", "NO",
                        arr,
                        null,
                        baseStyles,
                        trasformHashMapIntoLayoutParams(baseLayout),
                        null);

            }
        }else if (trigger_event.equalsIgnoreCase("setBuildingContext")){
            Debug.log("# MIAContainerBuilderComponent.onMessageRecived.setBuildingContext");
            if (request.getMessage() != null && request.getMessage() instanceof BuildingContext) {
                BuildingContext buildingContext = (BuildingContext) request.getMessage();
                // Replaces any earlier context map, discarding values added by a previous build.
                data = buildingContext.getData();
            }
        }else if (trigger_event.equalsIgnoreCase("beginContainerBuilding")){
            Debug.log("# MIAContainerBuilderComponent.onMessageRecived.beginContainerBuilding");
            //begin container building
            //build building arguments and build an intent
            //set information into componentWrapper
            data.put("controller_args", JSONParser.getInstance().encode(componentWrapper));
            // Marks the built container as a child; together with "controller_args", it lands in
            // the intent extras via copyBundleValues.
            data.put("isChild", true);
            // The intent targets ComponentContainer; it is not started here but passed to the
            // parent component inside a "didBuildContainer" message.
            Intent i = new Intent(getActivity(), ComponentContainer.class);
            Utils.copyBundleValues(data, i);
            MessageModel didBuildContainer = new MessageModel(i, null, "didBuildContainer");
            //dispatch event: didBuildContainer
            onMessageDispatcherListener.dispatchMessageByComponentId(component.getParent_uid(), didBuildContainer);
        }
        return null;
    }

    @Override
    public void onDispatchSegue(String segueRouterUid, int dataSourceExpectedIndex) {

    }



    /**
     * Returns the first entry whose uid matches ignoring case. An entry with a null uid throws
     * inside the try and is skipped. A null list or null model gives null.
     */
    private ComponentWrapper.ComponentModel getComponentFromArray(ArrayList<ComponentWrapper.ComponentModel> componentModels, ComponentWrapper.ComponentModel componentModel){
        if (componentModels != null && componentModel != null){
            //check if exists into arraylist and return if
            for (ComponentWrapper.ComponentModel componentModelIntoArray : componentModels){
                try{
                    if (componentModelIntoArray.getUid().equalsIgnoreCase(componentModel.getUid()))
                        return componentModelIntoArray;
                }catch(Exception e){ e.printStackTrace(); }
            }
        }
        return null;
    }


    /**
     * Converts each map to a ComponentModel by encoding it to JSON and parsing it back. Entries
     * that fail are skipped, so the result can be shorter than the input; null input gives an
     * empty list.
     */
    private ArrayList<ComponentWrapper.ComponentModel> getComponentsFromHashMapArray(HashMap[] components_array_object){
        ArrayList<ComponentWrapper.ComponentModel> responseArrayListo = new ArrayList<>();
        if (components_array_object != null) {
            for (int i = 0; i < components_array_object.length; i++) {
                try{
                    String component_string = JSONParser.getInstance().encode(components_array_object[i]);
                    ComponentWrapper.ComponentModel my_base_component = JSONParser.getInstance().parse(component_string, ComponentWrapper.ComponentModel.class);
                    responseArrayListo.add(my_base_component);
                }catch(Exception e){ e.printStackTrace(); }
            }
        }
        return responseArrayListo;
    }

    /**
     * A null map yields default LayoutParams. Width, height and weight are copied as strings.
     * fixed_content is parsed as a float and truncated to int, so "12.7" becomes 12 and an
     * unparsable value becomes 0.
     */
    private ComponentWrapper.LayoutParams trasformHashMapIntoLayoutParams(HashMap layoutParamsHashMap) {
        // LayoutParams is an inner class, so it needs an enclosing ComponentWrapper instance.
        ComponentWrapper.LayoutParams layoutParams = new ComponentWrapper().new LayoutParams();
        if (layoutParamsHashMap == null)
            return layoutParams;
        if (layoutParamsHashMap.containsKey("width"))
            layoutParams.setWidth(layoutParamsHashMap.get("width").toString());
        if (layoutParamsHashMap.containsKey("height"))
            layoutParams.setHeight(layoutParamsHashMap.get("height").toString());
        if (layoutParamsHashMap.containsKey("weight"))
            layoutParams.setWeight(layoutParamsHashMap.get("weight").toString());
        if (layoutParamsHashMap.containsKey("fixed_content")) {
            //parse fixed content as a int
            float fixed_content_float = 0;
            try {
                String fixed_content_string = layoutParamsHashMap.get("fixed_content").toString();
                fixed_content_float = Float.parseFloat(fixed_content_string);
            }catch (Exception e){
                e.printStackTrace();
            }
            layoutParams.setFixed_content((int) fixed_content_float);
        }
        return layoutParams;
    }
}
