/*
 * Shows and hides a progress dialog that the user cannot cancel, driven by HashMap messages whose
 * keys "loading", "searching", "dismiss" and "unlock" act as commands; their values are ignored.
 * start creates the dialog and then reports readiness, and the message handler uses that dialog,
 * so start has to run before any message. Every change to the dialog or the lock is posted to the
 * UI thread. The locked flag is set after a dismiss; it blocks later "loading" shows and dismisses
 * until "searching" or "unlock" clears it.
 */
package com.zentetix.framework.components;

import android.app.ProgressDialog;

import com.zentetix.framework.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIALoadingDialogComponent extends MIABaseServiceComponent{
	
	private ProgressDialog dialog;
	/**
	 * Read and written only inside the runnables posted to the UI thread.
	 */
	private boolean locked =false;
	
	public MIALoadingDialogComponent(){}

	@Override
	public void onDataChanged(String targetId, DataModel data,boolean broadcast) {
	}
	
	@Override
	public void onParamsRequired() {
		// Passes no parameters (null) to its target.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}
	@Override
	public void onDataRequired(List<NameValuePair> params, boolean reset) {
		
	}
	
	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		
	}
	@Override
	public Object onMessageRecived(String fromComponentId, String fromStaticTargetId, Object message) {

		// Non-HashMap messages are ignored, and every message returns null.
		if(message instanceof HashMap){

			final HashMap<String, Object>msg =(HashMap<String, Object>)message;

			if(msg.containsKey("loading")){
				// isShowing is read on the calling thread, while locked is checked later on the UI
				// thread when the runnable runs.
				if(!dialog.isShowing()){
					try{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!locked){
									dialog.show();
								}
							}
						});
					}
					catch(Exception e){e.printStackTrace();}
				}
			}
			// This chain is separate from the "loading" test above, so one map can trigger both.
			// Example: while the dialog is showing and unlocked, {"dismiss"} hides it and sets
			// locked; a following {"loading"} then does nothing until {"unlock"} or {"searching"}
			// arrives.
			if(msg.containsKey("searching") && !dialog.isShowing()){		// searching start
				try{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// "searching" clears the lock before showing, so it works even right
							// after a dismiss.
							locked =false;
							dialog.show();
						}
					});
				}
				catch(Exception e){e.printStackTrace();}
			}
			else if(msg.containsKey("dismiss") && dialog.isShowing()){		// dismiss
				try{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!locked){
								dialog.dismiss();
								locked=true;
							}
						}
					});
				}
				catch(Exception e){e.printStackTrace();}
			}else{
				// Reached only when the two branches above did not match. Example:
				// {"dismiss","unlock"} while the dialog is showing takes the dismiss branch and
				// never unlocks.
				if(msg.containsKey("unlock")){
					try{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								locked=false;
							}
						});
					}
					catch(Exception e){e.printStackTrace();}
				}
			}
		}
		return null;
	}
	
	@Override
	public void start() {
		// The dialog is built here rather than in the constructor because it needs the activity;
		// readiness is reported only after it exists.
		dialog=new ProgressDialog(activity, R.style.MaterialDialog);
	    dialog.setMessage(activity.getString(R.string.loading));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(R.style.MaterialDialog);
		
		onMIADataDispatcherListener.onComponentReady(component.getUid());
	}
	
	/**
	 * 	this method is called by the component that require the retriving of some data
	 * 	to this component
	 */
	@Override
	public DataModel onDataRequestedByComponent(String from) {
		return null;
	}
	@Override
	public boolean canReturnData() {
		// this component doesnt return any data
		return false;
	}
	@Override
	public void onComponentsReady() {
	}
	
	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}
	
	@Override
	public String  getTargetId() {
		// Has no target, so onTargetUidRequested also returns null.
		return null;
	}
	
	/**
	 * 	this method must be called by every component custom events supported
	 */
	@Override
	public void onRegisterEventListener(String componentId, String listenerId, String eventId) {

	}
	/**
	 * 	this method must be called by every component event only if we registered
	 * 	one into the componentEventsQueue
	 */
	@Override
	public void onEventDispatched(String componentId, String listenerId,String eventId) {
		
	}
}
