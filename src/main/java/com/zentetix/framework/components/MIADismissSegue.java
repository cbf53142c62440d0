/*
 * Closes the current activity on a performDismissFromContainer message after saving the message's
 * payload. start caches the uid and target uid and reports the component ready. onMessageRecived
 * then stores the payload in an ObjectStore under the key dismissSegueData and finishes the
 * activity.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.objectstore.ObjectStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIADismissSegue extends MIABaseServiceComponent {

	private String id = "";
	private String targetId = "";
	
	
	@Override
	public void start() {
		
		id = component.getUid();		
		targetId = component.getTarget_uid();
		
		onMIADataDispatcherListener.onComponentReady(id);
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
	public void onDataChanged(String targetId, DataModel data, boolean next) {
		
		
	}

	@Override
	public void onParamsRequired() {
		

	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean next) {
		

	}

	@Override
	public DataModel onDataRequestedByComponent(String componentRequesterId) {		
		return null;
	}

	@Override
	public void onComponentsReady() {
		

	}

	@Override
	public void onRegisterEventListener(String componentId, String uiViewId,
			String componentListenerId) {
		
		

	}

	@Override
	public void onEventDispatched(String componentId, String uiViewId,
			String componentListenerId) {
		
		

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {
		
		// A message that is not a MessageModel is replaced by an empty one, so only MessageModel
		// payloads can trigger the dismiss.
		MessageModel request = new MessageModel();
		
		if(message instanceof MessageModel){
			request = (MessageModel)message;
		}
		
		if(request.getTrigger_event().equalsIgnoreCase("performDismissFromContainer")){
			
			// A HashMap payload is stored as it is, and a list of maps is wrapped under the key
			// set, so the stored value is always a map. Any other payload, including null, leaves
			// the activity open and stores nothing.
			if(request.getMessage()!=null && request.getMessage() instanceof HashMap){
				HashMap<String, Object> dataMap = (HashMap<String, Object>)request.getMessage();						
				//putto dati in memoria
				new ObjectStore(context).store("dismissSegueData", dataMap);								
				//dismiss activity
				getActivity().finish();
				
			}else if(request.getMessage()!=null && request.getMessage() instanceof ArrayList){
				ArrayList<HashMap<String, Object>> set = (ArrayList<HashMap<String, Object>>)request.getMessage();
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("set", set);
				//putto dati in memoria
				new ObjectStore(context).store("dismissSegueData", dataMap);								
				//dismiss activity
				getActivity().finish();
			}
		}
		
		// Returns null on every path, including after a dismiss.
		return null;
	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		

	}

}
