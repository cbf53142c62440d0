package com.zentetix.framework.beacons.actions;

import com.google.gson.internal.LinkedTreeMap;

/**
 * One action of the iBeacon settings: its "class" names the execution (ShowController,
 * LocalNotification, ExternalUrl) and its "args" feed it. The type says when it fires: on entering
 * or leaving a region, or when a beacon is ranged in that proximity band.
 */
public abstract class Action {

    public enum Type {
        IMMEDIATE,
        NEAR,
        FAR,
        NONE,
        REGION_ENTERING,
        REGION_LEAVING
    }

    private Type actionType;
    private String actionName;
    private String actionClass;
    private LinkedTreeMap<String, Object> actionArgs;

    protected Action(Type actionType, String actionName, LinkedTreeMap<String, Object> actionArgs) {
        this.actionType = actionType;
        this.actionName = actionName;
        this.actionArgs = actionArgs;
    }

    public Type getActionType() {
        return actionType;
    }

    public String getActionClass() {
        return actionClass;
    }

    public void setActionClass(String actionClass) {
        this.actionClass = actionClass;
    }

    public LinkedTreeMap<String, Object> getActionArgs() {
        return actionArgs;
    }

    public void setActionArgs(LinkedTreeMap<String, Object> actionArgs) {
        this.actionArgs = actionArgs;
    }
}
