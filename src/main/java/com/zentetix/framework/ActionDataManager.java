package com.zentetix.framework;

import android.app.Activity;

import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an action read from an NFC tag ({"class", "args"} plus the execution policy entries the
 * reader adds), dispatched like an action read from a QR code.
 */
public class ActionDataManager {

    private static final ActionExecutionPolicy executionPolicy = new ActionExecutionPolicy();

    /**
     * Returns whether the action was dispatched; nothing runs when its policy refuses it.
     */
    @SuppressWarnings("rawtypes")
    public static boolean executeAction(Activity activity, HashMap<String, Object> action) {
        String actionKey = action.get("class") + " " + action.get("args");
        if (!executionPolicy.allows(actionKey, (Map) action.get(ActionExecutionPolicy.SCHEDULE_NAME), (Map) action.get(ActionExecutionPolicy.APP_POLICY_NAME))) {
            Debug.log("# NFC : action refused by its execution policy : " + actionKey);
            return false;
        }
        return new UIDataManager(activity).dispatchAction(action);
    }
}
