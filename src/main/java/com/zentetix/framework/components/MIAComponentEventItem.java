package com.zentetix.framework.components;

/**
 * Registration "the view tagged uiViewId of component componentId notifies the listener
 * componentListenerId", kept by MIABaseFragmentComponent and matched in dispatchEvent.
 */
public class MIAComponentEventItem {

    private String componentId;
    private String uiViewId;
    private String componentListenerId;

    public MIAComponentEventItem(String componentId, String uiViewId, String componentListenerId) {
        this.componentId = componentId;
        this.uiViewId = uiViewId;
        this.componentListenerId = componentListenerId;
    }

    public String getUiViewId() {
        return uiViewId;
    }

    public String getComponentListenerId() {
        return componentListenerId;
    }
}
