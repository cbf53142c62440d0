/*
 * Launches another screen described by the action's args, found either by a component instance id
 * or by a component class name. It passes the new screen the controller context as JSON and the
 * controller arguments as extras. It can run from an Activity or, through the Context constructor,
 * from a caller without one, in which case the currently visible activity is preferred. Lookup and
 * launch failures are printed and otherwise ignored, so nothing reaches onActionListener.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.UIService;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.HashMap;

public class ShowControllerAction extends BaseAction {

	public ShowControllerAction(HashMap<String, Object> conf, Activity activity, OnActionListener l_actionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
		super(conf, activity, l_actionListener, onMessageDispatcherListener);
	}

    public ShowControllerAction(HashMap<String, Object> conf, Context context, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        super(conf, context, onActionListener, onMessageDispatcherListener);
    }
	
	@Override
	public void execute() {
        // When the action is built through the Context constructor, activity is null. The visible
        // activity, when there is one, is used instead so the launch can go through
        // NavigationFactory.
        if (activity == null && UIService.getVisibleActivity() != null) {
            activity = UIService.getVisibleActivity();
        }

    	Intent intent = null;
    	LinkedTreeMap<String, Object> args = new LinkedTreeMap<String, Object>();
    	if (conf != null && conf.containsKey("args")) {
    		args = (LinkedTreeMap<String, Object>)conf.get("args");
    	}
    	LinkedTreeMap<String, Object> controller_context = new LinkedTreeMap<String, Object>();
        // controller_context wins; without it, the controller_args map doubles as the context that
        // is encoded below.
        if (args != null && args.containsKey("controller_context")) {
        	controller_context = (LinkedTreeMap<String, Object>)args.get("controller_context");
        } else if (args != null && args.containsKey("controller_args")) {
            controller_context = (LinkedTreeMap<String, Object>)args.get("controller_args");
        }
    	LinkedTreeMap<String, Object> controller_args = new LinkedTreeMap<String, Object>();
        if (args != null && args.containsKey("controller_args")) {
            controller_args = (LinkedTreeMap<String, Object>)args.get("controller_args");
        } else if (args != null && args.containsKey("controller_args")) {
            controller_args = (LinkedTreeMap<String, Object>)args.get("controller_args");
        }
        String controller_class = null;
        if (args != null && args.containsKey("controller_class")) {
            controller_class = (String)args.get("controller_class");
        }
        String controller_instance_id = null;
        if (args != null && args.containsKey("controller_instance_id")) {
            controller_instance_id = (String)args.get("controller_instance_id");
        }
        
        // An instance id takes precedence over controller_class. When both are missing, the class
        // lookup runs with a null controller_class.
        if (controller_instance_id != null) {
            Debug.log("# i have to launch an activity by component-instance");
            try {
                intent = NavigationFactory.getInstance().getIntentByInstance(activity, controller_instance_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Debug.log("# i have to launch an activity by component-class");
            String activityName = MIAClassFactory.getInstance().getActivityName(controller_class);
            try {
                // The activity name is tried as a registered name first, then as an instance id
                // when no intent comes back.
                intent = NavigationFactory.getInstance().getIntentByName(activity, activityName);
                if (intent == null) {
                    intent = NavigationFactory.getInstance().getIntentByInstance(activity, activityName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // inserisco i parametri delle funzionalita'
        try {
            // The context travels as a single JSON string under context_args, while each
            // controller_args entry becomes its own extra.
            Utils.copyBundleValue("context_args", JSONParser.getInstance().encode(controller_context), intent);
            Utils.copyBundleValue("isChild", true, intent);
            Utils.copyBundleValues(HashMapUtils.linkedTreeMapToHashMap(controller_args), intent);
            Debug.log("# PRINTING MAP BEFORE LAUNCH ACTIVITY");
            HashMapUtils.printObjectMap(Utils.getBundleValues(intent));

            // With no activity available, the intent is started directly from context, bypassing
            // startActivityAfterPermissionRequests.
            if (activity != null) {
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, intent);
            } else {
                context.startActivity(intent);
            }

        } catch (Exception e) {
            // Any exception while filling or starting the intent is printed, and the launch is
            // dropped.
            e.printStackTrace();
        }

	}

}
