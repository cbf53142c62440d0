/*
 * Routes a message to a component by name or by id and returns its reply, or broadcasts to all
 * components or to those targeting a trigger, the latter returning a list.
 */
package com.zentetix.framework.components.listeners;

import java.util.ArrayList;

public interface OnMessageDispatcherListener {
    public Object dispatchMessageByComponentName(String componentName, Object message);

    public Object dispatchMessageByComponentId(String componentId, Object message);

    public void dispatchMessageToAll(Object message);

    public ArrayList<Object> dispatchMessageToAllTargeting(String trigger, Object message);
}
