/*
 * Plain holder for a component's id, name, target component id and the listener that receives its
 * messages, with a getter and setter for each.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.OnMessageListener;

public class MIAComponentInfo {
    /**
     * The empty-string defaults are overwritten by the constructor, so a null argument leaves the
     * field null.
     */
    private String component_id = "";
    private String component_name = "";
    private String target_component_id = "";
    /**
     * Kept as given and may be null; nothing in this class calls it.
     */
    private OnMessageListener onMessageListener;

    /**
     * Arguments are stored as given, with no checks; the target id comes before the listener in
     * the parameter order.
     */
    public MIAComponentInfo(String component_id, String component_name, String target_component_id,
                            OnMessageListener onMessageListener) {
        this.component_id = component_id;
        this.component_name = component_name;
        this.onMessageListener = onMessageListener;
        this.target_component_id = target_component_id;
    }

    public String getComponent_id() {
        return component_id;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    public String getComponent_name() {
        return component_name;
    }

    public void setComponent_name(String component_name) {
        this.component_name = component_name;
    }

    public String getTarget_component_id() {
        return target_component_id;
    }

    public void setTarget_component_id(String target_component_id) {
        this.target_component_id = target_component_id;
    }

    public OnMessageListener getOnMessageListener() {
        return onMessageListener;
    }

    public void setOnMessageListener(OnMessageListener onMessageListener) {
        this.onMessageListener = onMessageListener;
    }
}
