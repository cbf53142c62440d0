/*
 * Turns a parsed map into a background beacon action with the given type, taking its action class
 * from "class" and its arguments from "args", then logs the result. With a null map, class and
 * arguments stay as they were when built from the nulls given to the constructor.
 */
package com.zentetix.framework.beacons.actions;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.utils.Debug;

public class BackgroundAction extends Action {

    public BackgroundAction(Type actionType, String actionName, LinkedTreeMap<String, Object> actionArgs){
        super(actionType, actionName, actionArgs);
    }

    public static BackgroundAction createFromMap(Type actionType, LinkedTreeMap<String, Object> actionData){
        BackgroundAction backgroundAction = new BackgroundAction(actionType, null, null);
        if(actionData!=null) {
            backgroundAction.setActionClass(actionData.get("class") != null ? actionData.get("class").toString() : "");
            // A missing "class" gives "" and a missing "args" gives a new empty map. A non-map
            // "args" value fails the cast with ClassCastException.
            backgroundAction.setActionArgs(actionData.get("args") != null ? (LinkedTreeMap<String, Object>) (actionData.get("args")) : new LinkedTreeMap<String, Object>());
        }
        Debug.log("BCN [I]     BackgroundAction {actionType:"+backgroundAction.getActionType().toString()+", actionClass:"+backgroundAction.getActionClass()+", actionArgs:"+backgroundAction.getActionArgs()+"}");
        return backgroundAction;
    }

}
