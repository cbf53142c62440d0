/*
 * Abstract base that holds everything a list row needs to build itself: the context, the row's
 * record data, options, binder templates, style maps and a message dispatcher, all set once by the
 * constructor. Subclasses turn this state into a View in createView, and only data and options can
 * be swapped afterwards through the setters.
 */
package com.zentetix.framework.components.listviewconfiguration;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.BinderModel;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;

public abstract class MIABaseListConfiguration {

    /**
     * The empty initial maps are replaced by the constructor arguments, so after construction
     * these fields hold whatever the caller passed, null included.
     */
    public HashMap<String, Object> data = new HashMap<>(0);
    public HashMap<String, Object> options = new HashMap<>(0);
    public BinderModel[] bindings = null;
    public Context context;
    public HashMap[] styles;
    /**
     * Used by subclasses to send messages to other components by name or id.
     */
    protected OnMessageDispatcherListener onMessageDispatcher;

    public MIABaseListConfiguration(Context context,
                                    HashMap<String, Object> data,
                                    HashMap<String, Object> options,
                                    BinderModel[] bindings,
                                    HashMap[] styles,
                                    OnMessageDispatcherListener onMessageDispatcher) {

        this.context = context;
        this.data = data;
        this.options = options;
        this.bindings = bindings;
        this.styles = styles;
        this.onMessageDispatcher = onMessageDispatcher;
    }

    /**
     * Builds the row View from the current data, options, bindings and styles; the subclass here
     * falls back to an empty View when no layout matches.
     */
    public abstract View createView();

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public void setOptions(HashMap<String, Object> options) {
        this.options = options;
    }
}
