/*
 * Keeps the process-wide list of session listeners and sends login and logout events to them in
 * registration order. login() reads the current session values through SessionProvider once and
 * passes that same map to every listener.
 */
package com.zentetix.framework;

import android.content.Context;

import com.zentetix.framework.components.listeners.OnSessionChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAUserSessionManager {
    private Context context;
    private static MIAUserSessionManager instance;
    private ArrayList<OnSessionChangeListener> listeners = new ArrayList<OnSessionChangeListener>();

    private MIAUserSessionManager(Context context) {
        // Keeps the application context, so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void login() {
        HashMap<String, String> sessionManager = SessionProvider.sessionManager(context);

        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                OnSessionChangeListener onSessionChangeListener = listeners.get(i);
                onSessionChangeListener.onUserLogin(sessionManager);
            }
        }
    }

    public void logout() {
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                OnSessionChangeListener onSessionChangeListener = listeners.get(i);
                onSessionChangeListener.onUserLogout();
            }
        }
    }

    public void addListener(OnSessionChangeListener onSessionChangeListener) {
        // Duplicates are not checked, so a listener added twice is notified twice; removeListener
        // drops one occurrence per call.
        listeners.add(onSessionChangeListener);
    }

    public void removeListener(OnSessionChangeListener onSessionChangeListener) {
        listeners.remove(onSessionChangeListener);
    }

    public static MIAUserSessionManager getInstance(Context context) {
        // Created on the first call; the context passed to any later call is ignored.
        return (instance == null) ? instance = new MIAUserSessionManager(context) : instance;
    }
}
