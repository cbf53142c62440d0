package com.zentetix.framework;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules an action may carry next to its "class" and "args":
 * SCHEDULE_NAME → {"repeat_rule":{"type":"s"|"m"|"h"|"d","value":n}}, the least time between two
 * runs of the same action in seconds, minutes, hours or days (0: every time); an action without a
 * repeat rule runs only once.
 * APP_POLICY_NAME → {"app_rule":{"app_id":id}}, the action runs only in the app with that user id.
 * Each policy object remembers when it last let each action run.
 */
@SuppressWarnings("rawtypes")
public class ActionExecutionPolicy {

    public static final String SCHEDULE_NAME = "schedule";
    public static final String APP_POLICY_NAME = "app_policy";

    private final HashMap<String, Long> lastRuns = new HashMap<String, Long>();

    /**
     * Whether the action identified by actionKey may run now; a run it allows is recorded.
     */
    public synchronized boolean allows(String actionKey, Map schedule, Map appPolicy) {
        if (appPolicy != null && appPolicy.get("app_rule") != null) {
            Object appId = ((Map) appPolicy.get("app_rule")).get("app_id");
            if (!String.valueOf(appId).equals(String.valueOf(MainApplication.getResourceDescriptor().getUser_id()))) {
                return false;
            }
        }

        long now = SystemClock.elapsedRealtime();
        Long lastRun = lastRuns.get(actionKey);
        if (lastRun != null) {
            Map repeatRule = schedule != null ? (Map) schedule.get("repeat_rule") : null;
            if (repeatRule == null || now - lastRun < repeatInterval(repeatRule)) {
                return false;
            }
        }

        lastRuns.put(actionKey, now);
        return true;
    }

    private static long repeatInterval(Map repeatRule) {
        long value = (long) Double.parseDouble(String.valueOf(repeatRule.get("value")));
        String type = String.valueOf(repeatRule.get("type"));
        if (type.equalsIgnoreCase("m")) {
            return value * 60000L;
        }
        if (type.equalsIgnoreCase("h")) {
            return value * 3600000L;
        }
        if (type.equalsIgnoreCase("d")) {
            return value * 86400000L;
        }
        return value * 1000L;
    }
}
