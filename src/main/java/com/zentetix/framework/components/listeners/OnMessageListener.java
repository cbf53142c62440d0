package com.zentetix.framework.components.listeners;

/**
 * Message sink of a component. The returned object is the receiver's reply (null when it has none).
 */
public interface OnMessageListener {
    public Object onMessageRecived(String componentId, String componentName, Object message);
}
