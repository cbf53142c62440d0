/*
 * Opens the screen registered under an instance id and copies the action's controller_args onto
 * its intent as string extras. It also adds extras that mark the screen as a child form screen.
 * Nothing starts when NavigationFactory returns no intent for the id.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormShowControllerAction extends BaseAction {

	public FormShowControllerAction(HashMap<String,Object> conf, Activity activity, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
		super(conf, activity, onActionListener, onMessageDispatcherListener);
	}
	
	@Override
	public void execute() {
		LinkedTreeMap<String, Object> args = (LinkedTreeMap<String, Object>)conf.get("args");
    	LinkedTreeMap<String, Object> controller_args = new LinkedTreeMap<String, Object>();
    	if (args != null) {
    		controller_args = (LinkedTreeMap<String, Object>)args.get("controller_args");
    	}
        // This default is used when args is missing or its instance_id is not a string.
        String instance_id = "0";
        if (args != null && args.get("instance_id") instanceof String) {
        	instance_id = (String)args.get("instance_id");
        }
    	Intent inte = NavigationFactory.getInstance().getIntentByInstance(activity, instance_id);
    	
    	if(inte != null && controller_args != null && controller_args.size() > 0) {
        	Iterator<Map.Entry<String, Object>> iterator = controller_args.entrySet().iterator();
    		while(iterator.hasNext()){
            	Map.Entry<String, Object> next = iterator.next();
            	Object value = next.getValue();
            	// Only String, Integer, Float and Double values are kept; anything else, such as
            	// booleans, nested maps or null, is stored as an empty string. A Double 3.0
            	// becomes "3.0".
            	String val_s = "";
            	if (value instanceof String) {
            		val_s = (String)value;
            	}
            	if (value instanceof Integer) {
            		val_s = String.valueOf((Integer)value);
            	}
            	if (value instanceof Float) {
            		val_s = String.valueOf((Float)value);
            	}
            	if (value instanceof Double) {
            		val_s = String.valueOf((Double)value);
            	}
            	inte.putExtra(next.getKey(), val_s);
        	}
    	}

    	if (inte != null) {
    		
    		inte.putExtra("isChild", true);
    		// The form field name from the current activity's intent is passed on, so the child
    		// screen receives the same formFieldDetailName.
    		String fieldName =  activity.getIntent().getStringExtra("formFieldDetailName");
    		inte.putExtra("formFieldDetailName", fieldName);
    		inte.putExtra("visible", "YES");
    		
    		// setFlags replaces any flags already on the intent with just FLAG_ACTIVITY_NEW_TASK.
    		inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, inte);
		}
	}

}
