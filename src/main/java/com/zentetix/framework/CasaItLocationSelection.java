/*
 * Lets the user choose a search location either by locality, through the autocomplete activity, or
 * from the current GPS position. Either path wraps a JSON payload in a MessageModel with message
 * "setTextLabel" and trigger "onDismiss", sends it to all listeners through
 * MIAGlobalMessageDispatcher, and finishes. The GPS tracker is refreshed in onResume and stopped
 * in onPause.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentetix.framework.components.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CasaItLocationSelection extends ZenteTixActivity{

	private CasaItGPSTracker gps;
	private String reciverName = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
			reciverName = getIntent().getStringExtra("formFieldDetailName");
		}catch(Exception e)
		{}
		
		gps = CasaItGPSTracker.getInstance(this);
		onCreateContentView();
		hideProgressDialog();
	}

	@Override
	public void onCreateContentView() {	
		setContentView(R.layout.casaitlocationselectionlayout, R.id.container);
		
		int navTitleColor = ColorParser.parseColor("#bc0007");
		mBackButton.setTextColor(navTitleColor);
		ableNavTextColor("Ricerca", navTitleColor, FontManager.getInstance(mContext).getFont(""));

		View localityButton = (View) findViewById(R.id.localityButton);
		View positionButton = (View) findViewById(R.id.positionButton);
		localityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CasaItLocationAutocomplete.class);
				// Request code 200, although onActivityResult checks neither the request code nor
				// the result code.
				startActivityForResult(intent,200);
			}
		});
		
		positionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refreshes the position before checking whether GPS is enabled. If it is off,
				// only a dialog is shown and the activity stays open.
				gps.getLocation();
				if(!gps.isGpsEnabled()){
					AlertDialog.Builder gpsDialog = new AlertDialog.Builder(mContext);
					gpsDialog.setMessage(mContext.getString(R.string.enable_gps_message));
					gpsDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					gpsDialog.show();
				}else{
					// The payload has the form {"center":[latitude, longitude]}.
					HashMap<String, Object> wrapper = new HashMap(1);
					ArrayList<Double> vals = new ArrayList(2);
					vals.add(gps.getLatitude());
					vals.add(gps.getLongitude());										
					wrapper.put("center", vals);
									
					String encode = JSONParser.getInstance().encode(wrapper);
					MessageModel messageM = new MessageModel();
					messageM.setExtra_info(encode);
					messageM.setMessage("setTextLabel");
					messageM.setTrigger_event("onDismiss");
					MIAGlobalMessageDispatcher.getInstance().dispatchToAll(messageM);
					finish();
				}				
			}
		});
	}
	
	@Override
	protected void onPause() {
		gps.stopUsingGPS();		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// gps is assigned in onCreate, and the check guards a resume before that.
		if(gps != null)
			gps.getLocation();
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{ 
			// If the autocomplete returns without setting a result, data is null. The exception is
			// caught, nothing is sent and this activity stays open.
			String localityJson= data.getExtras().getString("data");
			MessageModel messageM = new MessageModel();
			messageM.setExtra_info(localityJson);
			messageM.setMessage("setTextLabel");
			messageM.setTrigger_event("onDismiss");
			MIAGlobalMessageDispatcher.getInstance().dispatchToAll(messageM);
			finish();
		}catch(Exception e)
		{}
	}
}
