package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the push notifications already received, so that a push delivered twice is shown once
 */
public class PushHistory {

    private static final String PREFERENCES = "push_history";
    private static final String KEY_RECEIVED = "received";

    private final SharedPreferences preferences;

    public PushHistory(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Records the notification identified by the four values
     *
     * @return false when the same notification was recorded before
     */
    public boolean isANewNotification(Object collapseKey, Object i, Object id, Object from) {
        String key = collapseKey + "|" + i + "|" + id + "|" + from;
        Set<String> received = new HashSet<String>(preferences.getStringSet(KEY_RECEIVED, new HashSet<String>()));
        if (!received.add(key)) {
            return false;
        }
        preferences.edit().putStringSet(KEY_RECEIVED, received).commit();
        return true;
    }
}
