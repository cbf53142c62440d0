/*
 * Shows one listing's location on a full-screen map with a single marker, plus buttons to phone or
 * write to the agency. onCreate hides the progress dialog and builds the content.
 * onCreateContentView copies the intent extras into fields, which the two click handlers read
 * later, and then passes the raw latitude and longitude strings to setMap. The call button asks
 * for confirmation in a dialog and logs an analytics action before dialling. The mail button
 * starts the intent the navigation factory returns for key "9", carrying the listing, agency and
 * channel values.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.adobe.mobile.Analytics;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class CasaItMapFullScreen extends ZenteTixActivity {

	private MIAMapView mapView;

	/**
	 * Starts empty, but is overwritten by the "phone" extra, which may be null, so the call
	 * handler checks both null and empty.
	 */
	private String phone = "";
	private String agencyName = "";
	private String propertyId;
	private String agencyId;
	private String channel;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		hideProgressDialog();
		onCreateContentView();
	}


	@Override
	public void onCreateContentView() {


		setContentView(R.layout.casait_map_fullscreen, R.id.container);

		String latitude = "";
		String longitude = "";

		// Each extra is read in its own try block, so a missing extras bundle or key leaves that
		// field at its default without stopping the rest of the setup.
		try {
			latitude = getIntent().getExtras().getString("lat");
			longitude = getIntent().getExtras().getString("lng");
		} catch (Exception e) {}
		try{
			agencyName = getIntent().getExtras().getString("agency");
		}catch(Exception e){}
		
		try{
			this.propertyId = getIntent().getExtras().getString("id");
		}catch(Exception e){}
		
		try{
			this.agencyId = getIntent().getExtras().getString("agent_id");
		}catch(Exception e){}

		try{
			this.channel = getIntent().getExtras().getString("channel");
		}catch(Exception e){}
		
		try {
			this.phone = getIntent().getExtras().getString("phone");
		} catch (Exception e) {}

		mapView = (MIAMapView) findViewById(R.id.map);

		LinearLayout callPhoneButton = (LinearLayout) findViewById(R.id.callButton);
		LinearLayout sendMailButton = (LinearLayout) findViewById(R.id.sendMailButton);


		callPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null or empty phone makes the button do nothing, and no dialog appears.
				if(phone != null && phone.length() > 0){

					final AlertDialog.Builder dialog = new AlertDialog.Builder(CasaItMapFullScreen.this);
					dialog.setMessage("Vuoi chiamare "+agencyName+"? \n "+phone);
					dialog.setPositiveButton("Chiama", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// This context data goes with the "Phone Call" action before dialling.
							// The ids and channel are null when their extras were absent.
							java.util.HashMap<String, Object> contextData = new java.util.HashMap<String, Object>();
							contextData.put("property_id", propertyId);
							contextData.put("agent_id", agencyId);
							contextData.put("channel", channel );
							contextData.put("site", "casa:android");
							contextData.put("events", "event17");
							
							Analytics.trackAction("Phone Call", contextData);
							
							Utils.callPhone(CasaItMapFullScreen.this, phone);
							arg0.dismiss();
						}
					});
					dialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});

					dialog.show();
				}
			}
		});

		sendMailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent writeFormIntent = NavigationFactory.getInstance().getIntentByInstance(mContext, "9");
				writeFormIntent.putExtra("isChild", true);
				writeFormIntent.putExtra("visible", "YES");
				// The listing, agency and channel values are the same ones reported with the
				// phone-call analytics action.
				writeFormIntent.putExtra("listingId", propertyId);
				writeFormIntent.putExtra("agencyId", agencyId);
				writeFormIntent.putExtra("channel", channel);
				writeFormIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NavigationFactory.getInstance().startActivityAfterPermissionRequests(CasaItMapFullScreen.this.getActivity(), writeFormIntent);
			}
		});

		setMap(latitude, longitude);
	}

	/**
	 * Each coordinate is parsed separately, and a null or non-numeric string leaves it at 0. For
	 * example, "45.46" and "abc" give (45.46, 0), so the map still shows. Only when both values
	 * are 0, including both missing, is the map hidden instead of initialised.
	 */
	private void setMap(String latitude, String longitude) {

		double lat = 0;
		double lng = 0;

		try {
			lat = Double.parseDouble(latitude);
		} catch (Exception ex) {}
		try {
			lng = Double.parseDouble(longitude);
		} catch (Exception ex) {}

		if(lat == 0 && lng == 0){
			
			mapView.setVisibility(View.GONE);
		}else{
			// The positions list holds exactly one marker, at the parsed point.
			ArrayList<MIAMapViewItem> positions = new ArrayList<MIAMapViewItem>();

			LatLng position = new LatLng(lat, lng);
			MIAMapViewItem pos = new MIAMapViewItem(position, R.drawable.marker);

			positions.add(pos);

			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			mapView.createMapView(this, null);
			mapView.initMapView(getActivity(), null, null, layoutInflater, null, positions, true);
		}

	}


}
