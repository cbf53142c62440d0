/*
 * Routes data, parameters and events between registered components by uid. addComponent records
 * each component's listener, indexes it under the uid it targets (from onTargetUidRequested),
 * marks it not ready and optionally registers it as a data source. A request naming senders asks
 * every component that targets that uid for parameters, and onParamsRetrived counts the replies
 * until they reach the requested count, then hands the merged list to the component registered
 * under that uid. A request without senders pulls data from every data source instead, guarded by
 * the locked flag that onParamsRetrived clears. Once every registered uid reports ready, all
 * listeners get onComponentsReady in case-insensitive uid order.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIADataDispatcherListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class MIADataDispatcher implements OnMIADataDispatcherListener{

	private ArrayList<ComponentWrapper.ComponentModel> components;
	
	/**
	 * Target uid to a map of each component uid that targets it and that component's listener.
	 */
	private HashMap<String,HashMap<String,OnComponentListener>> components_target = new HashMap<String,HashMap<String,OnComponentListener>>();
	
	
	/**
	 * Per target uid: replies expected, replies received and parameters gathered so far in the
	 * current collection round.
	 */
	private HashMap<String,Integer> componentsRequestedCounts = new HashMap<String,Integer>();
	private HashMap<String,Integer> componentsRetrivedCounts = new HashMap<String,Integer>();
	private HashMap<String,List<NameValuePair>> targetParams = new HashMap<String,List<NameValuePair>>();
	
	/**
	 * List of components listeners pairs 
	 * 
	 * [id,listener]
	 */
	private HashMap<String,OnComponentListener> components_list =new HashMap<String,OnComponentListener>();
	/**
	 * Per target uid, the isNextPage flag of the pending request, read back when the collected
	 * parameters are delivered.
	 */
	private HashMap<String,Boolean> target_request_mode =new HashMap<String,Boolean>();

	private	HashMap<String,OnComponentListener> components_ds=new HashMap<String,OnComponentListener>();
	/**
	 * Set while a senders-less request is running, and cleared only when a parameter round
	 * completes in onParamsRetrived.
	 */
	private boolean locked =false;
	
	private OnMIADataDispatcherListener onMIADataDispatcherListener =this;
	
	private ArrayList<String> componentsNotReady =new ArrayList<String>();
	
	public MIADataDispatcher() {}

	/**
	 * Load components from another Data Dispatcher
	 * @param source one MIADataDispatcher
	 */
	public void mergeWith(MIADataDispatcher source){
		// Adds only the source's component models; its listeners, targets and ready list are not
		// merged.
		if(source.getComponents()==null || components==null) return;
		
		components.addAll(source.getComponents());
	}
	
	/**
	 * 
	 * @param component
	 * @param listener
	 * @param isDataSource
	 */
	public void addComponent(ComponentWrapper.ComponentModel component,OnComponentListener listener,boolean isDataSource){
		
		if(components==null) components = new ArrayList<ComponentWrapper.ComponentModel>();
		
		components.add(component);
		
		if(!componentsNotReady.contains(component.getUid())){
			componentsNotReady.add(component.getUid());
		}
		
		//Get targets
		HashMap<String,OnComponentListener> component_target = components_target.get(listener.onTargetUidRequested());
		
		//Add component to targets
		if(component_target==null){
			component_target=new HashMap<String,OnComponentListener>();
		}

		// Registering the same uid again replaces its listener in every map.
		component_target.put(component.getUid(),listener);
		
		components_target.put(listener.onTargetUidRequested(), component_target);
		
		components_list.put(component.getUid(), listener);
		
		if (isDataSource) components_ds.put(component.getUid(),  listener);
		
	}
	
	/**
	 * Retrive parameters from all sender targeting requester component
	 * 
	 * @param requester
	 * @param senders
	 */
	private void retriveParameters(String requester,String senders){
		
		HashMap<String,OnComponentListener> components = components_target.get(senders);
			
		// The expected reply count is the number of components targeting senders; three such
		// components mean three replies must arrive.
		componentsRequestedCounts.put(senders, components.size());
		
		Iterator<Map.Entry<String, OnComponentListener>> it = components.entrySet().iterator();
		
		while(it.hasNext()){
			Map.Entry<String, OnComponentListener> c = it.next();
			
			OnComponentListener listener = c.getValue();
			
			if(listener!=null){
				listener.onParamsRequired();
			}
		}
	}
	
	/**
	 * Get components list
	 * @return ArrayList<ComponentModel>
	 */
	public ArrayList<ComponentWrapper.ComponentModel> getComponents(){   
		   return components;
	}
	
	@Override
	public void onParamsRetrived(String from,String to, List<NameValuePair> params) {
		// Replies are counted under the target uid "to", which must match the senders key used in
		// retriveParameters.
		Integer r  = componentsRequestedCounts.get(to);
		Integer d  = componentsRetrivedCounts.get(to);
		List<NameValuePair> p = targetParams.get(to);
		

		if(p == null) p = new ArrayList<NameValuePair>();
		
		if(d==null) d=0;
		if(r==null) r=0;
		
		if(params!=null && params.size()>0){
			
			for (NameValuePair m : params) {
				p.add(m);
			}
			
			targetParams.put(to, p);
		}
		
		d++;
		
		componentsRetrivedCounts.put(to, d);
		
		// With r=3, the third reply delivers the merged parameters; the counters and list are then
		// reset so the next round starts from zero.
		if(d==r){
			//Send
			
			OnComponentListener component = components_list.get(to);
			
			if(component!=null){
				Boolean mode = target_request_mode.get(to);
				if(mode==null) mode =false;
				component.onDataRequired(p, mode);
			}
			
			componentsRequestedCounts.put(to, 0);
			componentsRetrivedCounts.put(to, 0);
			targetParams.remove(to);
			
			locked = false;
		}
	}

	@Override
	public void onRequestComponentData(String requester, String senders,boolean isNextPage) {
		//I have no targets, need to request all my parameters to all components
		if(senders==null || senders.length()==0){
			
			// A second senders-less request is ignored until the lock is cleared.
			if(locked) return;
			
			locked = true;
			
			/**
			 * Request to all components my parameters, usualy after a reload 
			 */
			OnComponentListener component = components_list.get(requester);

			//Iterate on all components that returns data
			if(components_ds!=null && components_ds.size()>0){
				Iterator<Map.Entry<String, OnComponentListener>> it = components_ds.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String, OnComponentListener> c = it.next();
						
						OnComponentListener listener = c.getValue();

						// Each data source builds data for the requester, which receives it with
						// the source's uid as the sender.
						DataModel tmp_dm = listener.onDataRequestedByComponent(requester);

						component.onDataChanged(c.getKey(), tmp_dm, isNextPage);
					}
			}
		}
		else{
		
			//I have targets, search for targets components and retrive their parameters
		target_request_mode.put(senders, isNextPage);
		
		retriveParameters(requester, senders);
		}
	}

	@Override
	public void onDataChanged(String senders, DataModel dm,boolean isFirstTime) {
		// Clears parameters pending for every target, not just for senders.
		if(targetParams!=null) targetParams.clear();
		
		
		// Only components whose target is senders are notified; with none, nothing happens.
		HashMap<String,OnComponentListener> components = components_target.get(senders);
		if(components==null) return;

		Iterator<Map.Entry<String, OnComponentListener>> it = components.entrySet().iterator();
		
		while(it.hasNext()){
				Map.Entry<String, OnComponentListener> c = it.next();
				
				OnComponentListener listener = c.getValue();
				listener.onDataChanged(senders, dm,isFirstTime);
		}
	}
	
	/**
	 * 
	 * @return
	 */
	public OnMIADataDispatcherListener getOnMIADataDispatcherListener() {
		return onMIADataDispatcherListener;
	}

	/**
	 * 
	 * @param onMIADataDispatcherListener
	 */
	public void setOnMIADataDispatcherListener(
			OnMIADataDispatcherListener onMIADataDispatcherListener) {
		this.onMIADataDispatcherListener = onMIADataDispatcherListener;
	}

	@Override
	public void onDataChangedToComponent(String from, String to,
			DataModel dm,boolean isFirstTime) {
		
		if(components_list!=null && components_list.size()>0){
			OnComponentListener component = components_list.get(to);
			
			if(component!=null)
				component.onDataChanged(from, dm,isFirstTime);
		}
		
	}

	
	@Override
	public void onDataChangedToAllTargeting(String from, DataModel dm,boolean isFirstTime) {
		if(from==null) return;
		
		Set<Map.Entry<String, OnComponentListener>> components = components_list.entrySet();
		
		
		for (Map.Entry<String, OnComponentListener> e : components) {
			// Reaches the same audience as onDataChanged, but by scanning every listener and
			// comparing target uids case-insensitively.
			if(e.getValue().onTargetUidRequested()!=null && e.getValue().onTargetUidRequested().equalsIgnoreCase(from)){
				e.getValue().onDataChanged(from, dm,isFirstTime);
			}
		}
		
		
	}

	@Override
	public void onComponentReady(String component) {

		if(componentsNotReady.contains(component))
		componentsNotReady.remove(component);
		
		// Fires each time the not-ready list is found empty, including on later calls once all
		// components were ready.
		if(componentsNotReady.size()==0){
			
			Iterator keysIterator = components_list.keySet().iterator();
			ArrayList<String> keysArrayList = new ArrayList<String>();
			while (keysIterator.hasNext()) {
			    keysArrayList.add((String)keysIterator.next());
			}
			// Sorting makes the notification order follow uids case-insensitively rather than hash
			// order.
			Collections.sort(keysArrayList, String.CASE_INSENSITIVE_ORDER);
			
			for (String key : keysArrayList) {
			    components_list.get(key).onComponentsReady();
			}
		}
		
	}

	@Override
	public void onComponentEventDispatched(String from, String componentId,String to) {
		if(components_list!=null && components_list.size()>0){
			OnComponentListener component = components_list.get(to);
			
			if(component!=null)
				component.onEventDispatched(from, componentId,to);
		}
	}

	@Override
	public void onRegisterComponentEvent(String from, String componentId,String to) {
		if(components_list!=null && components_list.size()>0){
			OnComponentListener component = components_list.get(to);
			
			if(component!=null)
				component.onRegisterEventListener(to, componentId,from);
		}
	}

	@Override
	public Object onRequestDataToComponent(String requester, String senders) {

		DataModel dm =null;
		if(components_list!=null && components_list.size()>0){
			// senders must be registered, since the listener is used without a null check.
			OnComponentListener component = components_list.get(senders);

			dm = component.onDataRequestedByComponent(requester);
		}
		
		return dm;
	}
	
	
}
