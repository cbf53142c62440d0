/*
 * Decides what happens when a category row is selected. On "dataSourceSelectedData" it builds a
 * context map from the selected row. If the row's "childrens" count is above zero, it has the page
 * rebuilt as a child-category list through "component_container_builder". Otherwise it segues to
 * the product page, filtered by category. start() reads instance_id and context_selector from
 * container_target. A later "didBuildContainer" message carrying an Intent starts that activity.
 */
package com.zentetix.framework.components;

import android.content.Intent;

import com.zentetix.framework.BuildingConfiguration;
import com.zentetix.framework.BuildingContext;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Director di categoria
 * la sua funzione è di ricevere in ingresso un elemento della lista corrispondente ad una categoria,
 * controllare se ha figli, se ha figli visualizzare la lista delle categorie figlie altrimenti navigare la pagina dei prodotti filtrata per categoria
 */
public class MIACategoryCursorComponent extends MIABaseServiceComponent {


    /**
     * Last data received; an empty DataModel replaces it when incoming data is null or empty.
     */
    private DataModel dataModel;

    /**
     * Keys copied from the selected row into the context map; stays null if missing, and then
     * nothing is copied.
     */
    private ArrayList<String> contextSelector = null;

    /**
     * Added to the context map only in the segue branch.
     */
    private String instance_id = null;

    @Override
    public void start() {

        // Each value is read in its own try, so a failure on one does not prevent reading the
        // other; a failed value stays null.
        try {
            instance_id = component.getArgs().getContainer_target().get("instance_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            contextSelector = (ArrayList<String>) component.getArgs().getContainer_target().get("context_selector");
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        try {
            // Null or empty input still leaves a non-null empty DataModel.
            if (data != null && data.getData() != null && data.getData().size() != 0) {
                this.dataModel = data;
            } else {
                this.dataModel = new DataModel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParamsRequired() {
        // Replies with null params for the target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), getTargetId(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }


    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request;
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        } else {
            request = new MessageModel();
        }
        String trigger_event = request.getTrigger_event();
        // equalsIgnoreCase returns false for a null trigger, so a message without a trigger is
        // ignored.
        if ("dataSourceSelectedData".equalsIgnoreCase(trigger_event)) {
            // The message is taken as the selected row map. It is edited in place below, where
            // "name" and "title_header" may be replaced.
            HashMap<String, Object> selectedDataMap = (HashMap<String, Object>) request.getMessage();

            HashMap<String, Object> dataMap = new HashMap<>();

            if(contextSelector != null){
                for(String key : contextSelector){
                    dataMap.put(key, selectedDataMap.get(key));
                }
            }

            // For a view-all row the title is the parent's name. It is taken from the intent extra
            // "name", then "title_header", then by asking the "list_header" component.
            if (isViewAll(selectedDataMap)) {
                String parentName = activity.getIntent().getStringExtra("name");
                if (parentName == null) {
                    parentName = activity.getIntent().getStringExtra("title_header");
                }

                if (parentName == null) {

                    MessageModel onRequestArgsDataText = new MessageModel(null, null, "onRequestArgsDataText");
                    parentName = (String) onMessageDispatcherListener.dispatchMessageByComponentName("list_header", onRequestArgsDataText);
                }
                Debug.log("################### PARENT NAME : " + parentName);

                // Only a name longer than one character replaces the row's own name.
                if (parentName != null && parentName.length() > 1) {
                    selectedDataMap.remove("name");
                    selectedDataMap.put("name", parentName);
                    selectedDataMap.remove("title_header");
                    selectedDataMap.put("title_header", parentName);
                }
            }

            // A "component" value from the row overrides any copy made through context_selector.
            if (selectedDataMap.containsKey("component")) {
                if (dataMap.containsKey("component"))
                    dataMap.remove("component");
                dataMap.put("component", selectedDataMap.get("component"));
            }

            // title_header is always set to the row's name, so both keys carry the same value.
            if (selectedDataMap.containsKey("name")) {
                if (dataMap.containsKey("name"))
                    dataMap.remove("name");
                dataMap.put("name", selectedDataMap.get("name"));
                if (dataMap.containsKey("title_header"))
                    dataMap.remove("title_header");
                dataMap.put("title_header", selectedDataMap.get("name"));
            }

            if (hasChildrens(selectedDataMap)) {

                HashMap[] styles = new HashMap[0];
                HashMap<String, Object> layout = new HashMap<>();

                HashMap[] next_node_components_map = component.getArgs().getNext_node_components();

                HashMap[] components;

                if (next_node_components_map != null) {

                    ArrayList<HashMap<String, Object>> componentsArrayList = new ArrayList<>();

                    // For each next-node entry whose "name" is "#", the current component is
                    // serialized to JSON and parsed back into a map. The child level therefore
                    // reuses this component's own configuration, one copy per "#" entry.
                    for (HashMap<String, Object> hashMap : next_node_components_map) {
                        if (hashMap != null) {
                            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                                if (entry != null && entry.getKey() != null && entry.getValue() != null && entry.getKey().equalsIgnoreCase("name") && entry.getValue().toString().equalsIgnoreCase("#")) {
                                    String componentString = JSONParser.getInstance().encode(component);
                                    HashMap<String, Object> componentMap = (HashMap<String, Object>) JSONParser.getInstance().parse(componentString, HashMap.class);
                                    componentsArrayList.add(componentMap);
                                }
                            }
                        }
                    }

                    components = new HashMap[componentsArrayList.size()];

                    // Filling from the front while removing from the end reverses the order: a
                    // list [a,b,c] puts c at index 0, b at 1, and a at 2.
                    while (componentsArrayList.size() > 0) {
                        components[components.length - componentsArrayList.size()] = componentsArrayList.remove(componentsArrayList.size() - 1);
                    }

                } else {
                    components = new HashMap[0];
                }

                // Three messages go to the builder in this order: configuration, then context,
                // then begin building.
                MessageModel setBuildingConfiguration = new MessageModel(new BuildingConfiguration(components, styles, layout), null, "setBuildingConfiguration");
                onMessageDispatcherListener.dispatchMessageByComponentName("component_container_builder", setBuildingConfiguration);

                MessageModel setBuildingContext = new MessageModel(new BuildingContext(dataMap), null, "setBuildingContext");
                onMessageDispatcherListener.dispatchMessageByComponentName("component_container_builder", setBuildingContext);

                MessageModel beginContainerBuilding = new MessageModel(null, null, "beginContainerBuilding");
                onMessageDispatcherListener.dispatchMessageByComponentName("component_container_builder", beginContainerBuilding);

            } else {
                // Leaf branch: the context gets instance_id and a single filter param before the
                // segue.
                dataMap.put("instance_id", instance_id);
                Map.Entry<String, Object> filterParam = buildFilterParam(selectedDataMap);
                dataMap.put(filterParam.getKey(), filterParam.getValue());

                // The same context map goes first to the detail segue, then to the dismiss segue.
                MessageModel performSegueToContainer = new MessageModel(dataMap, null, "performSegueToContainer");
                onMessageDispatcherListener.dispatchMessageByComponentName("detail_segue", performSegueToContainer);

                MessageModel performDismissFromContainer = new MessageModel(dataMap, null, "performDismissFromContainer");
                onMessageDispatcherListener.dispatchMessageByComponentName("dismiss_segue", performDismissFromContainer);
            }
        } else if ("didBuildContainer".equalsIgnoreCase(trigger_event)) {
            // The instanceof check also excludes null; any other payload is ignored.
            if (request.getMessage() != null && request.getMessage() instanceof Intent) {
                Intent intent = (Intent) request.getMessage();
                getActivity().startActivity(intent);
            }
        }
        return null;
    }


    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }

    /**
     * "childrens" is read as text. Null or non-numeric text counts as 0, so "3" gives true while
     * "0" or a missing value gives false.
     */
    private boolean hasChildrens(HashMap<String, Object> data) {
        String childrensString = (String) data.get("childrens");
        int childrensCount;
        try {
            childrensCount = Integer.parseInt(childrensString);
        } catch (Exception e) {
            e.printStackTrace();
            childrensCount = 0;
        }
        return childrensCount > 0;
    }

    /**
     * A row counts as view-all when uniqueid is missing, empty, a single space, or the view-all
     * constant.
     */
    private boolean isViewAll(HashMap<String, Object> data) {
        Object uniqueId = data.get("uniqueid");
        String uniqueIdString = uniqueId == null ? "" : (String) uniqueId;
        return uniqueIdString.equalsIgnoreCase(MIADataProvider.CATEGORIES_VIEW_ALL_ITEM_UNIQUE_ID) || uniqueIdString.equalsIgnoreCase("") || uniqueIdString.equalsIgnoreCase(" ");
    }

    /**
     * Builds a one-entry map, so the loop returns that entry. A view-all row filters by
     * childrens_of=parent_id; any other row uses category_id=uniqueid, for example category_id=42.
     */
    private Map.Entry<String, Object> buildFilterParam(HashMap<String, Object> data) {
        Map.Entry<String, Object> ret = null;
        HashMap<String, Object> hashMap = new HashMap<>();

        if (isViewAll(data)) {
            hashMap.put("childrens_of", data.get("parent_id"));
        } else {
            hashMap.put("category_id", data.get("uniqueid"));
        }

        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            ret = entry;
        }
        return ret;
    }
}
