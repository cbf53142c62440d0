/*
 * Shows data-source rows as pins on a map inside a fragment. onCreateView reads the component
 * arguments and creates the map view, and readiness is reported once the map has loaded. Rows come
 * either from onDataChanged, which is honoured only after onComponentsReady, or from a "ds_data"
 * entry left in ObjectStore, which onComponentsReady reads once. buildMap then sets up the marker
 * binder, sends marker taps and map clicks as "show"/"hide" messages to
 * "cit.bottom_announce_annotation", turns each row into a pin through a location binder, and
 * initialises the map. The messages "updateRegion" and "canMeasure" act on the map view directly.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.MIAMapFragment;
import com.zentetix.framework.MIAMapView;
import com.zentetix.framework.MIAMapViewItem;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.components.policies.MIABaseMarkerViewBinder;
import com.zentetix.framework.components.policies.MIALocationBindingFactory;
import com.zentetix.framework.components.policies.MIAMarkerViewBinderFactory;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIALocationComponent extends MIABaseFragmentComponent implements MIAMapFragment.OnMapListener{

	/**
	 * Each row's index here is the list position carried by its pin and used by the marker
	 * callbacks.
	 */
	private ArrayList<HashMap<String, Object>>ds_data	=new ArrayList<HashMap<String,Object>>();
	private MIAMapView mapView =null;
	private boolean showUserLocation =false;
	
	/**
	 * Id of the component asked for the detail Intent when a marker is opened.
	 */
	private String detailSegueId=null;
	
	private MIABaseMarkerViewBinder marker_binding;
	private MIABaseBindingLocation location_binder =null;
	/**
	 * Rebuilt only when buildMap has rows to bind.
	 */
	private ArrayList<MIAMapViewItem>positions =new ArrayList<MIAMapViewItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container_v,Bundle savedInstanceState) {
		
		try{
			// Only the value 1 turns it on; if reading the arguments throws, it stays false.
			this.showUserLocation=component.getArgs().getShow_user_location()==1  ? true : false;
		}
		catch(Exception e){e.printStackTrace();}
		
		try{
			this.detailSegueId =component.getArgs().getDetail_segue_id();
		}
		catch(Exception e){e.printStackTrace();}
		
		mapView =new MIAMapView(getActivity());
		// Passes this component as the map view's listener.
		mapView.createMapView(getActivity(), this);
		ds_data =new ArrayList<HashMap<String,Object>>();
		
		return mapView;
	}
	
	@Override
	public void onMapLoaded() {
		/**
		 * 	we notify to the dispatcher that we completed the initialization
		 */
		onMIADataDispatcherListener.onComponentReady(component.getUid());
	}
	
	/**
	 * 	this method is called by DataDispatcher when this component must pass 
	 * 	some parameters to another one to load some data asynconly
	 */
	@Override
	public void onParamsRequired() {
		// Passes no parameters (null) to the target.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}
	
	/**
	 * 	this method must be called by the user object config file to pass styling
	 * 	data to the custom styleable components
	 */
	@Override
	public void applyStyle(HashMap<String, String> data) {
		
	}
	
	@Override
	public void onUserLogin(HashMap<String, String> session_data) {
		
	}

	@Override
	public void onUserLogout() {
		
	}
	
	/**
	 * 	this method is called by the DataDispatcher when this component must load
	 * 	some data from another dataComponent
	 * 
	 */
	@Override
	public void onDataRequired(List<NameValuePair> params, boolean reset) {
		
	}

	@Override
	public Object onMessageRecived(String fromComponentId, String fromStaticTargetId, Object message) {
		// Any message that is not a MessageModel is handled as a new, empty one.
		MessageModel msg =new MessageModel();
		if(message instanceof MessageModel){
			msg =(MessageModel)message;
		}
		
		String trigger =msg.getTrigger_event();
		
		if(trigger.equalsIgnoreCase("updateRegion")){
			// Uses mapView without a null check, so this needs onCreateView to have run already.
			mapView.centerOnRegion();
		}
		else{
			if(trigger.equalsIgnoreCase("canMeasure")){
				if(mapView!=null){
					// Boolean.parseBoolean gives true only for "true", ignoring case; for example
					// "TRUE" gives true and "yes" gives false.
					mapView.setCanMeasure(Boolean.parseBoolean(msg.getMessage().toString()));
				}
			}
		}
		
		return null;
	}

	/**
	 * 	this method is called by the DataDispatcher for informing the component
	 * 	that the data has been received from the server(or loaded from local storage)
	 * 
	 */
	boolean componentsReady =false;
	/**
	 * Ignored until onComponentsReady has run. After that, null data or a null list gives an empty
	 * list and the map is rebuilt with it.
	 */
	@Override
	public void onDataChanged(String from, DataModel data,boolean toStorage) {
		
		Debug.log("# MIALOCATIONCOMPONENT RECEIVED DATA WITH "+(data!=null && data.getData()!=null ? data.getData().size() : 0)+" ELEMENTS");
		
		if(componentsReady){
			if(data!=null && data.getData()!=null){
				ds_data=data.getData();
			}
			else{
				ds_data=new ArrayList<HashMap<String,Object>>();
			}
			buildMap();
		}
	}
	/**
	 * 	this methods is called by another component to retrive data from this one
	 * 	its usually used for not-visible components
	 * 
	 */
	@Override
	public DataModel onDataRequestedByComponent(String from) {
		return null;
	}
	
	/**
	 * 	this method is called by the DataDispatcher to verify if the current component
	 * 	has the ability to load data from another component 
	 */
	@Override
	public boolean canReturnData() {
		return false;
	}

	@Override
	public void onComponentsReady() {
		
		// Set first so that any onDataChanged arriving after this rebuilds the map.
		componentsReady =true;
		
		/*
		 * 	when every component return the response we access local storage
		 * 	looking if some component has stored some data for us
		 */
		ObjectStore store =new ObjectStore(getContext());
		ds_data =new ArrayList<HashMap<String,Object>>();
		// Without a stored "ds_data" entry, the map is not built here and waits for onDataChanged.
		if(store.contains("ds_data")){
			
			// Entries read back from the store may be Gson LinkedTreeMaps instead of HashMaps;
			// both are accepted, and entries of any other type are dropped.
			ArrayList<Object>temp =(ArrayList<Object>)store.get("ds_data", ArrayList.class);
			
			if(temp!=null){
				for(int i=0;i<temp.size();i++){
					if(temp.get(i) instanceof HashMap){
						ds_data.add((HashMap<String, Object>)temp.get(i));
					}
					else{
						if(temp.get(i) instanceof LinkedTreeMap){
							ds_data.add(HashMapUtils.linkedTreeMapToHashMap((LinkedTreeMap<String, Object>)temp.get(i)));
						}
					}
				}
			}
			
			Debug.log("# printing out ds_data : "+(ds_data!=null ? ds_data.size() : "0"));
			
			for(HashMap<String, Object>h :ds_data){
				HashMapUtils.printObjectMap(h);
			}
			
			// The entry is removed after use, so stored rows are consumed once.
			buildMap();
			store.remove("ds_data");
		}
	}
	
	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}
	
	@Override
	public String  getTargetId() {
		return component.getTarget_uid();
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

	public void buildMap(){
		
		try{
			// If anything in this block throws, the remaining listener setup is skipped, but the
			// pins and the map are still set up below.
			marker_binding =MIAMarkerViewBinderFactory.getBinder(getActivity(), Utils.parseObjectToString(component.getArgs().getAnnotation_binding()), ds_data);
		
			mapView.setOnMapListener(new MIAMapView.OnMapListener() {
				@Override
				public void onClickListener() {
					
					MessageModel m =new MessageModel();
					m.setTrigger_event("hide");
					
					// Sent through this container's dispatcher and also the parent's, so the
					// annotation component is reached wherever it lives.
					getMessageDispatcher().dispatchMessageByComponentName("cit.bottom_announce_annotation", m);
					
					if(getMiaBaseComponentContainer().getParent()!=null && getMiaBaseComponentContainer().getParent().getMessageDispatcher()!=null){
						getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentName("cit.bottom_announce_annotation", m);
					}
				}
			});
			
			mapView.setOnLoadMarkerView(new MIAMapView.OnLoadMarkerView() {
				@Override
				public View getMarkerView(int position,Marker marker) {
					
					MessageModel m =new MessageModel();
					m.setTrigger_event("show");
					// extra_info holds the row index of the tapped marker; the message holds the
					// binder for reading that row.
					m.setExtra_info(position);
					m.setMessage(marker_binding);
					
					getMessageDispatcher().dispatchMessageByComponentName("cit.bottom_announce_annotation", m);
					
					if(getMiaBaseComponentContainer().getParent()!=null && getMiaBaseComponentContainer().getParent().getMessageDispatcher()!=null){
						getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentName("cit.bottom_announce_annotation", m);
					}
					
					// Returns no view of its own; the row is passed on through the "show" message
					// instead.
					return null;
				}
				
				@Override
				public Intent getMarkerIntent(int position) {
					MessageModel getIntent =new MessageModel();
					getIntent.setTrigger_event("getIntent");
					// Asks the detailSegueId component for its Intent; if this dispatcher returns
					// null, the parent's dispatcher is tried.
					Intent i =(Intent)getMessageDispatcher().dispatchMessageByComponentId(detailSegueId,getIntent);
					
					if(i==null){
						if(getMiaBaseComponentContainer().getParent()!=null && getMiaBaseComponentContainer().getParent().getMessageDispatcher()!=null){
							i =(Intent)getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentId(detailSegueId, getIntent);
						}
					}
					
					// Copies the row's values into the Intent and marks it with isChild = true.
					Utils.copyBundleValues(ds_data.get(position),i);
					Utils.copyBundleValue("isChild", true, i);
					return i;
				}
			});
			
		}catch(Exception e){e.printStackTrace();}
		
		// With no rows, positions and location_binder keep what the previous build left.
		if(ds_data!=null && ds_data.size()>0){
			
			positions =new ArrayList<MIAMapViewItem>();
			
			String location_binding =component.getArgs().getLocation_binding();
		
			// A missing or empty binding name falls back to "mia.default".
			if(location_binding==null || location_binding.length()==0 || location_binding.equalsIgnoreCase("")){
				location_binding="mia.default";
			}
		
			
			Debug.log("# MIALocationComponent : location_binding : "+location_binding);
			
			this.location_binder =MIALocationBindingFactory.getBinding(location_binding, ds_data);
			
			if(location_binder ==null){
				try{
					// If no binder exists for that name, the error is only logged and positions
					// stays empty, so the map shows no pins.
					throw new Exception("no binder for name : "+location_binding);
				}
				catch(Exception e){e.printStackTrace();}
			}else{
				for(int i=0;i<ds_data.size();i++){
					LatLng pos =location_binder.getLocation(i);
					// Rows with no location get no pin, but list_position keeps the original
					// index. Example: rows 0–2 where row 1 has no location give two pins, with
					// positions 0 and 2.
					if(pos!=null){
						MIAMapViewItem item =new MIAMapViewItem(pos,R.drawable.icon_pin);
						item.setMarkerIcon(R.drawable.icon_pin);
						item.setList_position(i);
						positions.add(item);
					}
				}
			}
		}
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(showUserLocation){
			mapView.initMapView(getActivity(),location_binder,ds_data,inflater,null,positions, showUserLocation);
		}else{
			mapView.initMapView(getActivity(),location_binder,ds_data,inflater,null,positions, showUserLocation);
		}
	}
}
