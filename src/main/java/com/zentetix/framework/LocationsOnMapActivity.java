/*
 * Shows one or more locations as pins on a map. onCreate installs the layout and calls
 * onCreateContentView. That method builds a row list from the single pin carried in the launching
 * Intent's extras, plus any rows stored under "ds_data" in the ObjectStore. It then scans the rows
 * for a "class" entry naming LocationsListActivity, which decides whether tapping a marker opens a
 * LocationDetailActivity. The rows go to the "mia.default" location binder, whose coordinates and
 * titles become MIAMapViewItem pins for an MIAMapView placed inside map_layout, and a location
 * permission request closes the setup.
 */
package com.zentetix.framework;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MessageModel;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.components.policies.MIALocationBindingFactory;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Locations on Map 
 *
 */
public class LocationsOnMapActivity extends ZenteTixActivity {

	/**
	 * A pin's list position is its index in this list, so the marker intent and the binder both
	 * read the same row by that index.
	 */
	private ArrayList<HashMap<String,Object>> ds_data = new ArrayList<HashMap<String,Object>>();
	private MIAMapView mapView=null;
	/**
	 * Becomes true only when some row's "class" value equals LocationsListActivity, ignoring case;
	 * getMarkerIntent builds an intent only in that mode.
	 */
	private boolean isLocationsList=false;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			// The map_layout id given here must match the RelativeLayout that onCreateContentView
			// later looks up to host the map view.
			setContentView(R.layout.locations_on_map, R.id.map_layout);
			onCreateContentView();
			setLeftMenu();
			hideProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreateContentView() {
		
		mapView = new MIAMapView(getActivity());

		// Reset so that the Intent pin always sits at index 0, ahead of any stored rows.
		ds_data=new ArrayList<HashMap<String,Object>>();
		try{
			
			// The pin is added as the first row even when the Intent carries none of these extras,
			// holding whatever getBundleValue returns for each key.
			HashMap<String,Object> pin = new HashMap<String, Object>();
			pin.put("lat", Utils.getBundleValue(getIntent(),"lat"));
			pin.put("lng", Utils.getBundleValue(getIntent(),"lng"));
			pin.put("name", Utils.getBundleValue(getIntent(),"name"));
			pin.put("title", Utils.getBundleValue(getIntent(),"title"));
			pin.put("image", Utils.getBundleValue(getIntent(),"image"));
			pin.put("address", Utils.getBundleValue(getIntent(),"address"));
			
			ds_data.add(pin);
			
			
		}catch(Exception e){e.printStackTrace();}
		
		ObjectStore objectStore = new ObjectStore(LocationsOnMapActivity.this);
		// Stored rows are appended after the Intent pin and then removed from the store, so a
		// later launch does not show them again.
		if(objectStore.contains("ds_data")){
			Object stored = objectStore.get("ds_data", ArrayList.class);
			ds_data.addAll((Collection) stored);
			//remove from objectStore to avoid duplication of data
			objectStore.remove("ds_data");
		}else{
			//error
			Debug.log("# DS_DATA OBJECT NOT PASSED IN");
		}
		
		
		try{
		for(int i=0;i<ds_data.size();i++){
			
			
			HashMap<String,Object> hm=null;
			
			Object o = ds_data.get(i);
			
			// Rows may be Gson LinkedTreeMaps or HashMaps; the converted copy is used only for
			// this check, and ds_data keeps the original objects.
			if(o instanceof LinkedTreeMap){
				LinkedTreeMap ltw =(LinkedTreeMap)o;
				hm = HashMapUtils.linkedTreeMapToHashMap(ltw);
				
			}else if(o instanceof HashMap){
				
				hm = (HashMap<String,Object>)o;
				
			}
			
			if(hm.containsKey("class")){
				
				if(hm.get("class")!=null && hm.get("class").toString().equalsIgnoreCase("LocationsListActivity")){
					
					isLocationsList=true;
					// Stops at the first match; for rows [pin, {class: "LocationsListActivity"}]
					// the flag turns true at i = 1.
					break;
				}
				
			}
			
		}
		
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		Debug.log("# IS LOCATIONS LIST MODE ? "+isLocationsList);
		
		try{
		
		mapView.setId(R.id.mia_map_view);
		// createMapView resets the view's listeners, so it runs before they are set
		mapView.createMapView(LocationsOnMapActivity.this, null);
		mapView.setOnMapListener(new MIAMapView.OnMapListener(){

			@Override
			public void onClickListener() {
				new MessageModel().setTrigger_event("hide");
			}
			
		});
		
		mapView.setOnLoadMarkerView(new MIAMapView.OnLoadMarkerView() {
			
			@Override
			public Intent getMarkerIntent(int list_position) {
				
				// list_position is the ds_data index set on each pin below, so the tapped pin's
				// own row fills the detail intent.
				if(isLocationsList){
					
					try {
						
						Intent intent = new Intent(LocationsOnMapActivity.this,LocationDetailActivity.class);
						
						Object o = ds_data.get(list_position);
						
						HashMap<String,Object> hm=null;
						
						if(o instanceof HashMap){
							hm = (HashMap<String,Object>) o;
						}else if(o instanceof LinkedTreeMap){
							LinkedTreeMap ltw =(LinkedTreeMap)o;
							hm = HashMapUtils.linkedTreeMapToHashMap(ltw);
							
						}
						
						
						// Every value in the row becomes an extra, and isChild is added as true on
						// top of them.
						Utils.copyBundleValues(hm, intent);
						
						Utils.copyBundleValue("isChild", true, intent);
						
						return intent;
						
					}catch(Exception e){
						
						e.printStackTrace();
					}
					
				}
				
				// Reached outside list mode or after a failure, so no detail intent is supplied
				// for the marker.
				return null;
			}

			@Override
			public View getMarkerView(int list_position,Marker marker) {
				// Returning null supplies no custom view for the marker.
				return null;
			}
		});;
		
		MIABaseBindingLocation location_binder=null ;
		
		
		ArrayList<MIAMapViewItem> mia_items=new ArrayList<MIAMapViewItem>();
		
		if(ds_data!=null && ds_data.size()>0){

			String location_binding = "mia.default";

			// The binder resolves latitude, longitude and title for each row by its index in
			// ds_data.
			location_binder =MIALocationBindingFactory.getBinding(location_binding, ds_data);

			if (location_binder == null) {

				try {

					// The exception is thrown and caught at once only to log a stack trace; the
					// map is still initialized, with a null binder and no pins.
					throw new Exception("no binder for name : " + location_binding);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{

				Debug.log("# LOADING MAP PINS");

				
				for(int i=0;i<ds_data.size();i++){
					HashMapUtils.printObjectMap(ds_data.get(i));
					LatLng p = location_binder.getLocation(i);
					// A row without a resolvable location gets no pin but keeps its index, so the
					// positions of the other pins still match ds_data.
					if(p!=null){
						MIAMapViewItem item = new MIAMapViewItem(p,R.drawable.icon_pin);
						item.setMarkerIcon(R.drawable.icon_pin);
						item.setList_position(i);
						item.setText(location_binder.getTitle(i));
						mia_items.add(item);
					}
				}
			}

		}

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The map receives the binder, the raw rows and the built pins together, so it can tie
		// each pin back to its row.
		mapView.initMapView(getActivity(),location_binder, ds_data, inflater, null,mia_items,true);

		}catch(Exception e){e.printStackTrace();}
		
		RelativeLayout map_layout = (RelativeLayout)this.findViewById(R.id.map_layout);
		// The view is added only after createMapView and initMapView have run, and it fills the
		// whole container.
		map_layout.addView(mapView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		AwesomeTextView btn_center_map = (AwesomeTextView)this.findViewById(R.id.tvbtn_center_map);
		if(btn_center_map!=null){
			btn_center_map.setVisibility(View.VISIBLE);
			btn_center_map.setIconColorByKey("app_navbar_icons_color",  true);
			btn_center_map.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Calls onMapLoaded again so that the map re-centers on the pins, as it does
					// on first load.
					mapView.onMapLoaded();//center on load
				}
				
			});
		}
		
		
		//gps
		try{
			
			// Requests the location permission group; the response handler takes no action on
			// either outcome.
			PermissionManager.getInstance().buildRequest(activity,new String[]{Manifest.permission_group.LOCATION},new ResponseCallback() {
				
				@Override
				public void onResponseReady(ArrayList<String> groupsRequested,
						ArrayList<Permission> permissionsGranted,
						ArrayList<Permission> permissionsDenied) {
					
					if(permissionsGranted.size()<=0 && permissionsGranted.size()==permissionsDenied.size()){
					}
					
				}
			});
		}catch(Exception e){e.printStackTrace();}

	}

	
}
