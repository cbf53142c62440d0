/*
 * Copies its uid and target uid from the component configuration in start, which also reports
 * readiness; getTargetId and onTargetUidRequested return that target uid. It supplies no data, and
 * onMessageRecived returns null for every message.
 */
package com.zentetix.framework.components;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIALoyaltyDataComponent extends MIABaseServiceComponent{
	
	/**
	 * Empty strings until start runs, so getTargetId returns "" before then.
	 */
	private String id ="";
	private String targetId ="";
	
	public MIALoyaltyDataComponent(){}
	
	@Override
	public void start() {
		id =component.getUid();
		targetId =component.getTarget_uid();
		// Readiness is reported only after both ids are copied.
		onMIADataDispatcherListener.onComponentReady(id);
	}
	
	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		
	}
	
	@Override
	public boolean canReturnData() {
		return false;
	}
	
	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}
	
	@Override
	public void onDataChanged(String from, DataModel data,boolean toStorage) {
		
	}
	
	@Override
	public void onParamsRequired() {
		
	}
	@Override
	public void onDataRequired(List<NameValuePair> params, boolean reset) {
	}
	
	@Override
	public DataModel onDataRequestedByComponent(String from) {
		return null;
	}

	@Override
	public void onComponentsReady() {
		
	}
	
	@Override
	public void onRegisterEventListener(String componentId, String listenerId, String eventId) {
	
	}
	
	@Override
	public void onEventDispatched(String componentId, String listenerId,String eventId) {
		
	}
	@Override
	public Object onMessageRecived(String fromComponentId, String fromStaticTargetId, Object message) {
		
		// Any message that is not a MessageModel is handled as a new, empty one.
		MessageModel msg =new MessageModel();
		if(message instanceof MessageModel){
			msg =(MessageModel)message;
		}
		String trigger =msg.getTrigger_event();
		
		// Trigger names are matched ignoring case; whatever the trigger, the method returns null.
		if(trigger.equalsIgnoreCase("case1")){
			
		}
		else{
			if(trigger.equalsIgnoreCase("case2")){
				
			}
		}
		
		return null;
	}
}
