/*
 * Reads the fields an execution needs from an action's args once, at construction, and keeps them
 * with the Context. Scheduler builds a new Executor for each execution and passes it to the chosen
 * BaseExecution.
 */
package com.zentetix.framework.beacons;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.objectstore.ObjectStore;

/**
 * What an execution needs of one action: the context and the fields of the action's "args".
 */
public class Executor
{
    private Context context;
    private String controller_class;
    private LinkedTreeMap<String, Object> controller_args;
    private String action_id;
    private String alert_title;
    private String alert_body;
    private String target_url;

    @SuppressWarnings("unchecked")
    public Executor(Context context, LinkedTreeMap<String, Object> args)
    {
        this.context = context;
        controller_class = text(args.get("controller_class"));
        // Unlike the text fields, "controller_args" is kept as the nested map itself. A value that
        // is not a map throws ClassCastException here, and a missing one leaves null.
        controller_args = (LinkedTreeMap<String, Object>) args.get("controller_args");
        action_id = text(args.get("action_id"));
        alert_title = text(args.get("alert_title"));
        alert_body = text(args.get("alert_body"));
        target_url = text(args.get("target_url"));
    }

    private static String text(Object value)
    {
        // Any non-null value becomes text through toString, so a number Gson parsed as Double
        // keeps its fraction: an action_id of 12 becomes "12.0". Missing keys stay null.
        return value != null ? value.toString() : null;
    }

    public Context getContext()
    {
        return context;
    }

    public String getController_class()
    {
        return controller_class;
    }

    public LinkedTreeMap<String, Object> getController_args()
    {
        return controller_args;
    }

    public String getAction_id()
    {
        return action_id;
    }

    public String getAlert_title()
    {
        return alert_title;
    }

    public String getAlert_body()
    {
        return alert_body;
    }

    public String getTarget_url()
    {
        return target_url;
    }

    /**
     * Each call builds a new ObjectStore on the held context.
     */
    public ObjectStore getObjectStore()
    {
        return new ObjectStore(context);
    }
}
