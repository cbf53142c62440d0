package com.zentetix.framework;

import com.zentetix.framework.components.MessageModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide message bus: listeners register under a name and receive messages sent to that
 * name (ignoring case) or to all. It reaches components of other containers and activities,
 * unlike the per-container MIAMessageDispatcher.
 */
public class MIAGlobalMessageDispatcher {

    public interface OnMessageListener {
        public void onMessageRecived(MessageModel message);
    }

    private static MIAGlobalMessageDispatcher instance;

    private final Map<String, OnMessageListener> listeners = new LinkedHashMap<String, OnMessageListener>();

    private MIAGlobalMessageDispatcher() {
    }

    public static synchronized MIAGlobalMessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MIAGlobalMessageDispatcher();
        }
        return instance;
    }

    /**
     * Registering a name again replaces the earlier listener.
     */
    public synchronized void register(String name, OnMessageListener onMessageListener) {
        listeners.put(name, onMessageListener);
    }

    public void dispatch(String name, MessageModel message) {
        OnMessageListener target = null;
        synchronized (this) {
            for (Map.Entry<String, OnMessageListener> entry : listeners.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                    target = entry.getValue();
                }
            }
        }
        if (target != null) {
            target.onMessageRecived(message);
        }
    }

    public void dispatchToAll(MessageModel message) {
        OnMessageListener[] targets;
        synchronized (this) {
            targets = listeners.values().toArray(new OnMessageListener[listeners.size()]);
        }
        for (OnMessageListener target : targets) {
            target.onMessageRecived(message);
        }
    }
}
