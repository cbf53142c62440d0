/*
 * Turns a segue message into the launch of a detail activity. The message dispatcher calls
 * onMessageRecived after start has registered this component, and the method routes by trigger.
 * The dispatch_segue and segue_perform_with_data triggers go through dispatchDetailData,
 * performSegueToContainer reopens a screen by instance id or controller class, and getIntent only
 * builds an intent. The two launching paths send loading to the loading_view component before they
 * start and dismiss afterwards. They also merge the filters returned by the search component and
 * carry legacy_args, lat, lng and context_args over from the current activity's intent, and the
 * new screen gets isChild set to true.
 */
package com.zentetix.framework.components;

import android.content.Intent;

import com.zentetix.framework.IPConstants;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.SettingsManager;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;

/**
 * Classe che gestisce l'avvio della detail activity generica
 * 
 *
 */
public class MIADetailSegueComponent extends MIABaseServiceComponent {

	/**
	 * Target uid cached by start and returned by getTargetId and onTargetUidRequested.
	 */
	private String targetId;
	private DataModel dataModel;
	
	
	
	/**
	 * Builds and starts the detail intent for the configured controller class, and returns false
	 * if any step outside the inner try blocks throws. Loading is shown first and dismissed on
	 * every exit: the loyalty branch dismisses before its early return, and the other path
	 * dismisses at the end, even after an exception. A null map is replaced by an empty one so
	 * that the later putAll and copy steps still have a target.
	 */
	@SuppressWarnings("unchecked")
	private boolean dispatchDetailData(HashMap<String,Object> detail_data){
		
		HashMapUtils.printObjectMap(detail_data);
		boolean ret_status = true;
		
		HashMap<String,String> val = new HashMap<String,String>();
		
		try{
			if(detail_data==null){
				detail_data = new HashMap<String,Object>();				
			}
			val.clear();
			val.put("loading", "loading");
			onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

			String controller_class = component.getArgs().getController_class();
			// Case-insensitive substring test: a controller class such as "UserLoyaltyPage" or
			// "AwardList" goes to dispatchLoyaltyData, which builds its intent by name instead of
			// through MIAClassFactory.
			if(controller_class.toLowerCase().contains("loyalty") || 
			   controller_class.toLowerCase().contains("award")){
				
				// The dismiss message is sent here, since this returns before the end of this method.
				boolean loyalty_status = dispatchLoyaltyData(detail_data);
				val.clear();
				val.put("dismiss", "dismiss");
				onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
				return loyalty_status;
			}
			
			Class<?> controllerClass = MIAClassFactory.getInstance().getActivityClass(component.getArgs().getController_class());
			Intent intent = new Intent(getActivity(), controllerClass);
			
			
			
			// The incoming data is copied onto the intent first, so the controller_args read back
			// below is the one the caller supplied.
			Utils.copyBundleValues(detail_data, intent);
			// Stays the empty string when the data carries no controller_args; the failed read is
			// only logged.
			String detailControllerArgs = "";
			try{
				detailControllerArgs = Utils.getBundleValue(intent, "controller_args").toString();					
			}catch(Exception e){
				e.printStackTrace();
			}
			
			String thisControllerArgs = Utils.getBundleValue(getActivity().getIntent(), "controller_args").toString();
			
			// When the detail would open with the same controller_args as the current screen, they
			// are replaced from the settings table. Every active entry whose android_controller
			// matches the configured class name or the resolved class's simple name overwrites
			// them, so the last matching entry wins.
			if(detailControllerArgs.equalsIgnoreCase(thisControllerArgs)){
				
				CopyOnWriteArrayList<ConcurrentHashMap<String,String>> allControllers = SettingsManager.getInstance().getAllControllers();
				for (ConcurrentHashMap<String,String> concurrentHashMap : allControllers) {					
					boolean containsClass_1 = concurrentHashMap.get("android_controller").equalsIgnoreCase(component.getArgs().getController_class());
					boolean containsClass_2 = concurrentHashMap.get("android_controller").equalsIgnoreCase(controllerClass.getSimpleName());
					boolean isActive = concurrentHashMap.get("active").equalsIgnoreCase("YES");
					if((containsClass_1 || containsClass_2) && 
							isActive){
						Utils.copyBundleValue("controller_args", concurrentHashMap.get("controller_args"), intent);
					};
				}
			}
			
			//copio i dati dal messageDispatcher ritornati dal search
			try{
				// Asks the search component for its current filters and merges them into both the
				// map and the intent, where they overwrite same-named keys. If the call fails or
				// returns nothing usable, the exception is only logged and the launch goes on
				// without filters.
				MessageModel dataSourceDataRequested = new MessageModel();
				dataSourceDataRequested.setTrigger_event("getFilters");
				HashMap<String,Object> searchParams = (HashMap<String, Object>) getMessageDispatcher().dispatchMessageByComponentName("search", dataSourceDataRequested);
				detail_data.putAll(searchParams);
				Utils.copyBundleValues(searchParams, intent);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			// These four values come from the current activity's intent as strings and replace
			// same-named entries from the caller or the search filters. A key missing from the
			// current intent keeps its old value, and only keys present in the map are then copied
			// to the intent.
			copyParameter(detail_data,"legacy_args");
			copyParameter(detail_data,"lat");
			copyParameter(detail_data,"lng");
			copyParameter(detail_data,"context_args");
			for(String key : new String[]{"legacy_args","lat","lng","context_args"}){
				if(detail_data.containsKey(key))
					Utils.copyBundleValue(key, detail_data.get(key), intent);
			}
			
			Utils.copyBundleValue("isChild", true, intent);
			
			HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
		
		}catch(Exception ex){
			ex.printStackTrace();
			ret_status = false;
		}
		
		val.clear();
		val.put("dismiss", "dismiss");
		onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
		
		return ret_status;
	}
	
	/**
	 * Launch path for loyalty and award controllers. The intent is resolved by controller name and
	 * receives every entry except controller_args (matched ignoring case), then isChild and the
	 * user_loyalty_points value from IPConstants. A failure while copying is only logged and the
	 * activity still starts with what was copied; only a failure resolving or starting the intent
	 * returns false.
	 */
	private boolean dispatchLoyaltyData(HashMap<String,Object> detail_data){		
		boolean ret_status = true;
		try{
			String controller_class = component.getArgs().getController_class();
			Intent intent = NavigationFactory.getInstance().getIntentByName(getActivity(), controller_class);
			try{
				for(Map.Entry<String, Object> iterable_element : detail_data.entrySet()){
					if(!iterable_element.getKey().equalsIgnoreCase("controller_args"))
						Utils.copyBundleValue(iterable_element.getKey(), iterable_element.getValue(), intent);
				}
				Utils.copyBundleValue("isChild", true, intent);
				Utils.copyBundleValue("user_loyalty_points", IPConstants.getKeySafely("user_loyalty_points"), intent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
		}catch(Exception ex){
			ex.printStackTrace();
			ret_status = false;
		}
		
		return ret_status;
	}

	/**
	 * Keeps the latest data model pushed by the dispatcher.
	 */
	@Override
	public void onDataChanged(String targetId, DataModel data, boolean next) {
		dataModel = data;

	}

	@Override
	public void onParamsRequired() {
		// Answers the parameter request with null for this component's uid and target.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		

	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		

	}

	@Override
	public void start() {
		
		// Registration comes before onComponentReady, so the component is reachable by name
		// through the message dispatcher by the time it reports itself ready.
		targetId = component.getTarget_uid();
		getMessageDispatcher().registerComponent(component.getUid(), component.getName(), component.getTarget_uid(), this);
		onMIADataDispatcherListener.onComponentReady(component.getUid());

	}

	
	/**
	 * Triggers are compared ignoring case. The launch triggers return the Boolean result of
	 * dispatchDetailData when the payload is a HashMap, and getIntent returns an unstarted Intent
	 * for the configured controller class. Every other case returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object onMessageRecived(String componentId, String componentName,Object object) {
				
		Debug.log("# MIADETAILSEGUE HAS RECEIVED A MESSAGE : " + ((object!=null)?object.toString():"<null>"));
		
		if(object instanceof MessageModel) {
			MessageModel messageModel = (MessageModel) object;
			String performSegueWithData = "segue_perform_with_data";
			String trigger =  messageModel.getTrigger_event();
		    Object messageData = messageModel.getMessage();
			
		  
		  if(trigger.equalsIgnoreCase("dispatch_segue") || trigger.equalsIgnoreCase(performSegueWithData)){			  
			  if(messageData!=null && messageData instanceof HashMap)
				  return dispatchDetailData((HashMap<String,Object>)messageData);
			 
		  }else if(trigger.equalsIgnoreCase("performSegueToContainer")){	  
			     
		         // Container segue: reopens a screen by its instance_id, and falls back to an
		         // intent built from the data's controller_class when no intent is known for that
		         // instance. A missing instance_id or controller_class throws, the exception is
		         // logged and nothing starts, but the loading view is dismissed either way.
		         if(messageData instanceof HashMap){
			        HashMap<String,Object> detail_data = (HashMap<String,Object>)messageData;
		        
					HashMap<String,String> val = new HashMap<String,String>();
					
					try{
						if(detail_data==null){
							detail_data = new HashMap<String,Object>();				
						}
						val.clear();
						val.put("loading", "loading");
						onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
				    	
						String attivityInstanceKey = detail_data.get("instance_id").toString();
						
						Intent intent = NavigationFactory.getInstance().getIntentByInstance(context, attivityInstanceKey);
						if(intent==null)
							intent = NavigationFactory.getInstance().getIntentByName(getActivity(),detail_data.get("controller_class").toString());
						 
						// isChild is forced to true whatever the caller sent.
						if(detail_data.containsKey("isChild")) detail_data.remove("isChild");
						detail_data.put("isChild", true);
						//copio i dati dal messageDispatcher ritornati dal search
						try{
							MessageModel dataSourceDataRequested = new MessageModel();
							dataSourceDataRequested.setTrigger_event("getFilters");
							HashMap<String,Object> searchParams = (HashMap<String, Object>) getMessageDispatcher().dispatchMessageByComponentName("search", dataSourceDataRequested);
							// Unlike dispatchDetailData, the filters go only into the map here;
							// the whole map is copied onto the intent after the current-intent
							// parameters have been merged over it.
							detail_data.putAll(searchParams);
						}catch(Exception e){
							e.printStackTrace();
						}
						copyParameter(detail_data,"legacy_args");
						copyParameter(detail_data,"lat");
						copyParameter(detail_data,"lng");
						copyParameter(detail_data,"context_args");
						Utils.copyBundleValues(detail_data, intent);
						
						HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
						NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
					
					}catch(Exception ex){
						ex.printStackTrace();				
					}
					
					val.clear();
					val.put("dismiss", "dismiss");
					onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
			     }
			  
		  }else if(trigger.equalsIgnoreCase("getIntent")){
			  //return an intent for the controller class
			  try{
				  
				  HashMap<String,String> val = new HashMap<String,String>();
				  val.clear();
				  val.put("loading", "loading");
				  onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
				  
				  // Builds the intent without extras and without starting it, leaving both to the
				  // caller.
				  MIAClassFactory classFactory = MIAClassFactory.getInstance();
				  Class<?> controllerClass = classFactory.getActivityClass(component.getArgs().getController_class());
				  Intent intent = new Intent(getActivity(), controllerClass);
				  
				  return intent;
				  
				  
				  
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
		}
		return null;
	}

	@Override
	public DataModel onDataRequestedByComponent(String componentRequesterId) {
		
		return null;
	}

	@Override
	public boolean canReturnData() {
		
		return false;
	}

	@Override
	public void onComponentsReady() {
		
		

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
	public void onRegisterEventListener(String componentId, String uiViewId,
			String componentListenerId) {
		
		
	}

	@Override
	public void onEventDispatched(String componentId, String uiViewId,
			String componentListenerId) {
		
		
	}
	
	/**
	 * Copies one extra from the current activity's intent into the map as its string form; for
	 * example, a lat of 45.5 is stored as "45.5". When the read fails or yields null, the
	 * exception is logged and the map keeps its previous value for that key.
	 */
	private void copyParameter(HashMap<String,Object> detail_data,String parameter){
		try{
			Object val = Utils.getBundleValue(getActivity().getIntent(), parameter);
			String str = val.toString();
			detail_data.put(parameter, str);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
