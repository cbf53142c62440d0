/*
 * Dispatches an action configuration to the matching BaseAction subclass by comparing its "class"
 * entry, ignoring case, against five fixed names, then runs the action immediately. A class that
 * matches none of the names is ignored without any error message. A second entry point serves
 * callers that hold only a Context and handles just the ShowController class.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class MIAActionsManager {

    /**
     * These names are matched with equalsIgnoreCase, so the configuration may use any letter case.
     */
    private static String ACTION_SERVER_CALL_NAME = "ServerCall";
    private static String ACTION_SHOW_CONTROLLER_NAME = "ShowController";
    private static String ACTION_SHOW_DIALOG_NAME = "ShowAlert";
    private static String ACTION_FORM_SEND_NAME = "FormSend";
    private static String ACTION_FORM_SHOW_CONTROLLER_NAME = "FormShowController";
	
	/**
	 * conf must contain a String under "class". Each call creates a new action object, so no state
	 * is kept between actions. Example: a class of "formsend" selects FormSendAction.
	 */
	public static void executeAction(Activity activity, HashMap<String, Object> conf, BaseAction.OnActionListener l_actionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        String controller_class = (String)conf.get("class");
        Debug.log("# MIAActionsManager.executeAction = " + controller_class);

        // Branches are checked in order and only the first match runs.
        if (controller_class.equalsIgnoreCase(ACTION_SERVER_CALL_NAME)) {
        	Debug.log("# ACTION : ACTION_SERVER_CALL_NAME");
        	ServerCallAction sca = new ServerCallAction(conf, activity, l_actionListener, onMessageDispatcherListener);
        	sca.execute();
        } else if (controller_class.equalsIgnoreCase(ACTION_SHOW_CONTROLLER_NAME)) {
        	Debug.log("# ACTION : ACTION_SHOW_CONTROLLER_NAME");
        	ShowControllerAction sca = new ShowControllerAction(conf, activity, l_actionListener, onMessageDispatcherListener);
        	sca.execute();
        } else if (controller_class.equalsIgnoreCase(ACTION_SHOW_DIALOG_NAME)) {
            Debug.log("# ACTION : ACTION_SHOW_DIALOG_NAME");
            ShowDialogAction sca = new ShowDialogAction(conf, activity, l_actionListener, onMessageDispatcherListener);
            sca.execute();
        } else if (controller_class.equalsIgnoreCase(ACTION_FORM_SEND_NAME)) {
            Debug.log("# ACTION : ACTION_FORM_SEND_NAME");
            FormSendAction sca = new FormSendAction(conf, activity, l_actionListener, onMessageDispatcherListener);
            sca.execute();
        } else if (controller_class.equalsIgnoreCase(ACTION_FORM_SHOW_CONTROLLER_NAME)) {
            Debug.log("# ACTION : ACTION_FORM_SHOW_CONTROLLER_NAME");
            FormShowControllerAction sca = 
            		new FormShowControllerAction(conf, activity, l_actionListener, onMessageDispatcherListener);
        	sca.execute();
        }

	}

    /**
     * Any class other than ShowController does nothing here. The action gets no Activity, so
     * ShowControllerAction falls back to the visible activity or to this context.
     */
    public static void executeShowControllerAction(Context context, HashMap<String, Object> conf, BaseAction.OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        String controller_class = (String)conf.get("class");
        if (controller_class.equalsIgnoreCase(ACTION_SHOW_CONTROLLER_NAME)) {
            Debug.log("# ACTION : ACTION_SHOW_CONTROLLER_NAME");
            ShowControllerAction sca = new ShowControllerAction(conf, context, onActionListener, onMessageDispatcherListener);
            sca.execute();
        }
    }

}
