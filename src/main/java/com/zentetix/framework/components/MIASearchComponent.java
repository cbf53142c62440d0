/*
 * Search filter component that holds a map of filter values, hands them to other components and
 * asks the data source to reload when they change. start reads the parameter name and default
 * filters from the component args, registers with the message dispatcher and reports itself ready.
 * From then on, messages drive it: getFilters returns the current filters, setFilter updates known
 * keys and triggers a reload, and clearFilters restores the defaults. It produces no data of its
 * own, so its data callbacks are empty.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIASearchComponent extends MIABaseServiceComponent {

    private String targetUid = null;
    private String datasource_uid = null;


    /**
     * Current filter values. It starts as a copy of the configured defaults, so updates change
     * this map and not the args map itself.
     */
    private HashMap<String, Object> default_filters;

    /**
     * Key under which getFilters returns the filters. It stays null when the args give no
     * non-empty name.
     */
    private String datasourceFilterParamName = null;

    @Override
    public void onDataChanged(String requesterUid, DataModel dataModel, boolean newModule) {

    }

    @Override
    public void onParamsRequired() {
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void start() {
        if (component.getArgs() != null && component.getArgs().getDatasource_filter_param_name() != null && component.getArgs().getDatasource_filter_param_name().length() > 0) {
            datasourceFilterParamName = component.getArgs().getDatasource_filter_param_name();
        }

        // Created before the check, so the map is empty rather than null when no defaults are
        // configured.
        default_filters = new HashMap<String, Object>();
        if (component.getArgs() != null && component.getArgs().getDefault_filters() != null && component.getArgs().getDefault_filters().size() > 0) {
            default_filters = new HashMap<String, Object>(component.getArgs().getDefault_filters());
        }

        try {
            targetUid = component.getTarget_uid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            datasource_uid = component.getArgs().getDatasource_uid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops any earlier registration under this uid before registering again with the current
        // target.
        messageDispatcher.unregisterComponent(component.getUid());
        messageDispatcher.registerComponent(component.getUid(), component.getName(), onTargetUidRequested(), this);

        onMIADataDispatcherListener.onComponentReady(component.getUid());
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
        // A datasource uid from the args takes precedence over the component's own target uid.
        if (datasource_uid != null) {
            return datasource_uid;
        }
        if (targetUid != null) {
            return targetUid;
        }
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public Object onMessageRecived(String uid, String event, Object object) {

        MessageModel request = new MessageModel();
        // A reply that is not a MessageModel leaves an empty request in place.
        if (object instanceof MessageModel)
            request = ((MessageModel) object);
        String TRIGGER_EVENT = request.getTrigger_event();

        Debug.log("# MIASearchComponent FILTER COMPONENT MESSAGE RECEIVED : " + TRIGGER_EVENT);

        if (TRIGGER_EVENT.equalsIgnoreCase("getFilters")) {

            HashMap<String, Object> parameters = new HashMap<String, Object>();

            String key = datasourceFilterParamName;

            String value;

            // A single filter named like the datasource parameter is sent as a plain value, otherwise as JSON
            if (default_filters.size() == 1 && default_filters.entrySet().iterator().next().getKey().equalsIgnoreCase(key)) {
                // A null or empty single value is sent as an empty string.
                if (default_filters.entrySet().iterator().next().getValue() != null && default_filters.entrySet().iterator().next().getValue().toString().length() > 0) {
                    value = default_filters.entrySet().iterator().next().getValue().toString();
                } else {
                    value = "";
                }
            } else {
                // With several filters, or when the only key differs from the parameter name, the
                // whole map is encoded as JSON. Example: defaults q=pizza and city=rome under name
                // q put q mapped to the JSON text of both entries. With no name configured, the
                // key is null.
                value = JSONParser.getInstance().encode(default_filters);
            }
            parameters.put(key, value);

            return parameters;
        } else if (TRIGGER_EVENT.equalsIgnoreCase("setFilter")) {
            Object obj = request.getMessage();

            if (obj != null && obj instanceof HashMap<?, ?>) {

                HashMap<String, Object> filter = (HashMap<String, Object>) obj;

                for (Map.Entry<String, Object> entry : filter.entrySet()) {
                    // Only keys already in the map with String values are accepted. Values are
                    // stored as typed; the data source encodes them into its request.
                    if (default_filters.containsKey(entry.getKey()) && entry.getValue() != null && entry.getValue() instanceof String) {
                        Debug.log("# COMPONENT MIASEARCHCOMPONENT RECEIVED ::: " + entry.getKey() + ", " + entry.getValue().toString());
                        default_filters.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                // The component named data_source is asked to reload, even when no entry was
                // accepted. The extra info FALSE goes with the request.
                MessageModel dataRequested = new MessageModel();
                dataRequested.setTrigger_event("dataRequested");
                dataRequested.setExtra_info("FALSE");

                getMessageDispatcher().dispatchMessageByComponentName("data_source", dataRequested);
            }
        } else if (TRIGGER_EVENT.equalsIgnoreCase("clearFilters")) {
            // Only non-empty configured defaults replace the current map; otherwise the filters
            // stay as they are. No reload is requested here.
            if (component.getArgs() != null && component.getArgs().getDefault_filters() != null && component.getArgs().getDefault_filters().size() > 0) {
                default_filters = new HashMap<String, Object>(component.getArgs().getDefault_filters());
            }
        }

        // Only getFilters returns a value; setFilter, clearFilters and any other event return
        // null.
        return null;
    }

    @Override
    public void onEventDispatched(String componentUid, String viewUid, String action) {

    }

    @Override
    public void onRegisterEventListener(String componentId, String type, String value) {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isSynchronous) {

    }

    @Override
    public void onDispatchSegue(String segueRouterId, int position) {

    }

}
