/*
 * Routes messages between components through a registry of component info, keyed by component id,
 * where each entry holds a name, a target id and a message listener. Components register and
 * unregister themselves. A sender can address one component by id or by name, every registered
 * component, or every component whose target id matches a given id. The listeners'
 * onMessageRecived results are returned to the sender. mergeWith copies another dispatcher's
 * registry in, and its entries replace entries with the same id.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageListener;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MIAMessageDispatcher implements OnMessageDispatcherListener {

    /**
     * Map keys are the ids exactly as registered, so "A" and "a" are two entries. The lookups
     * below, however, compare ignoring case.
     */
    private HashMap<String, MIAComponentInfo> items;

    public void mergeWith(MIAMessageDispatcher messageDispatcher) {
        // Nothing is merged if either registry is null.
        if(messageDispatcher.getItems() != null && this.items != null) {
            for (Map.Entry<String, MIAComponentInfo> item : messageDispatcher.getItems().entrySet()) {
                this.items.put(item.getKey(), item.getValue());
            }
        }
    }

    public MIAMessageDispatcher() {
        items = new HashMap<>();
    }


    /**
     * Registering an id that already exists replaces the earlier entry.
     */
    public void registerComponent(String component_id, String component_name, String target_id, OnMessageListener onMessageListener) {

        MIAComponentInfo componentInfo = new MIAComponentInfo(component_id, component_name, target_id, onMessageListener);
        items.put(componentInfo.getComponent_id(), componentInfo);

    }

    public void setItems(HashMap<String, MIAComponentInfo> items) {
        this.items = items;
    }

    public HashMap<String, MIAComponentInfo> getItems() {
        return items;
    }

    /**
     * Removal matches ignoring case. If several keys match, only the last one met in HashMap
     * iteration order is removed.
     */
    public void unregisterComponent(String component_id) {
        if(component_id != null) {
            String to_be_removed = null;
            for (Map.Entry<String, MIAComponentInfo> item : items.entrySet()) {
                if (item.getKey().equalsIgnoreCase(component_id)) {
                    to_be_removed = item.getKey();
                }
            }

            if (to_be_removed != null) {
                items.remove(to_be_removed);
            }

        }

    }

    /**
     * Returns the listener result of the first matching entry in HashMap iteration order. It also
     * returns null when no entry matches, so a null result alone does not show whether a component
     * received the message.
     */
    @Override
    public Object dispatchMessageByComponentId(String component_reciver_id, Object value) {
        for (MIAComponentInfo componentInfo : items.values()) {
            if (componentInfo != null && componentInfo.getComponent_id().equalsIgnoreCase(component_reciver_id) == true) {
                return componentInfo.getOnMessageListener().onMessageRecived(componentInfo.getComponent_id(), componentInfo.getComponent_name(), value);

            }
        }
        return null;
    }

    /**
     * Lookup by name ignores case. When several components share a name, only one of them, chosen
     * by iteration order, receives the message.
     */
    @Override
    public Object dispatchMessageByComponentName(String component_reciver_name, Object value) {

        if(items != null) {
            if(items.size() > 0) {
                for(Map.Entry info : items.entrySet()){
                    MIAComponentInfo componentInfo = ((MIAComponentInfo)info.getValue());
                    if(componentInfo.getComponent_name().equalsIgnoreCase(component_reciver_name) == true) {
                        return componentInfo.getOnMessageListener().onMessageRecived(componentInfo.getComponent_id(), componentInfo.getComponent_name(), value);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void dispatchMessageToAll(Object value) {
        if(items != null) {
            if(items.size() > 0) {
                for(Map.Entry info : items.entrySet()) {
                    MIAComponentInfo componentInfo = ((MIAComponentInfo)info.getValue());
                    componentInfo.getOnMessageListener().onMessageRecived(componentInfo.getComponent_id(), componentInfo.getComponent_name(), value);
                }
            }
        }
    }

    /**
     * Collects the return value of each component whose target id equals component_id, ignoring
     * case; the list order follows HashMap iteration. Entries with a null target id are skipped,
     * and a null component_id returns an empty list. Every entry is logged, whether it matches or
     * not.
     */
    @Override
    public ArrayList<Object> dispatchMessageToAllTargeting(String component_id, Object value) {
        ArrayList<Object> result = new ArrayList<>();
        if(component_id != null) {
            Set<Map.Entry<String, MIAComponentInfo>> component_infos = items.entrySet();

            for(Map.Entry<String, MIAComponentInfo> entry : component_infos) {


                Debug.log("# " + entry.getValue().getComponent_name() +  "(" + entry.getValue().getComponent_id() + ") -> " + entry.getValue().getTarget_component_id());
                if(entry.getValue().getTarget_component_id() != null && entry.getValue().getTarget_component_id().equalsIgnoreCase(component_id) == true) {
                    Object ret = entry.getValue().getOnMessageListener().onMessageRecived(entry.getValue().getComponent_id(), entry.getValue().getComponent_name(), value);
                    result.add(ret);
                }

            }
        }

        return result;
    }


}
