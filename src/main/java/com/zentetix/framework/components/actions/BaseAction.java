/*
 * Base class for configurable actions. Each subclass gets a configuration map, a host (an Activity
 * or a plain Context), a completion listener and a message dispatcher, and does its work in
 * execute(). Each constructor sets only one of activity and context, so the other stays null.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;

public abstract class BaseAction {

    /**
     * Both constructors overwrite this initial empty map with the caller's map.
     */
    protected HashMap<String, Object> conf = new HashMap<String, Object>();
    protected Activity activity;
    protected Context context;
    protected OnActionListener onActionListener;
    protected OnMessageDispatcherListener onMessageDispatcherListener;

    public BaseAction(HashMap<String, Object> conf, Activity activity,
                      OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        this.conf = conf;
        this.activity = activity;
        this.onActionListener = onActionListener;
        this.onMessageDispatcherListener = onMessageDispatcherListener;
    }

    public BaseAction(HashMap<String, Object> conf, Context context,
                      OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        this.conf = conf;
        this.context = context;
        this.onActionListener = onActionListener;
        this.onMessageDispatcherListener = onMessageDispatcherListener;
    }

    // GETTER | SETTER

    public HashMap<String, Object> getConf() {
        return conf;
    }

    public void setConf(HashMap<String, Object> conf) {
        this.conf = conf;
    }

    // INTERFACE CALLBACK

    public interface OnActionListener {

        /**
         * Receives the action's textual result; FormSendAction passes null when its request fails.
         */
        public void onActionComplete(String result);

    }

    // ABSTRACT

    public abstract void execute();

}
