/*
 * Turns a parsed map into a proximity beacon action with the given type. Its action class comes
 * from "class" and its arguments from "args", and the result is logged. If the map is null, no
 * setter runs, so both keep the values the constructor got from its null arguments.
 */
package com.zentetix.framework.beacons.actions;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.utils.Debug;

public class ProximityAction extends Action {

    public ProximityAction(Type actionType, String actionName, LinkedTreeMap<String, Object> actionArgs){
        super(actionType, actionName, actionArgs);
    }

    public static ProximityAction createFromMap(Type actionType, LinkedTreeMap<String, Object> actionData){
        ProximityAction proximityAction = new ProximityAction(actionType, null, null);
        if(actionData!=null){
            proximityAction.setActionClass(actionData.get("class")!=null?actionData.get("class").toString():"");
            // Falls back to "" for a missing class and to a new empty map for missing args. Any
            // "args" value that is not a map throws ClassCastException.
            proximityAction.setActionArgs(actionData.get("args")!=null? (LinkedTreeMap<String, Object>)(actionData.get("args")):new LinkedTreeMap<String, Object>());
        }
        Debug.log("BCN [I]         ProximityAction {actionType:"+proximityAction.getActionType().toString()+", actionClass:"+proximityAction.getActionClass()+", actionArgs:"+proximityAction.getActionArgs()+"}");
        return proximityAction;
    }

}
