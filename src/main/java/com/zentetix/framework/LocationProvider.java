/*
 * Android service and location listener that supplies the device position in one shared MyLocation
 * object. getPosition picks a provider through retrieveProvider and copies that provider's last
 * known fix if there is one. Otherwise it registers for updates, so onLocationChanged fills the
 * object once and unsubscribes. hasLocationPermissions gates the provider lookups, fix reads and
 * subscriptions. Clients bind through LocationBinder to reach the instance, and stopService
 * removes the update registration before stopping.
 */
package com.zentetix.framework;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

import com.adsdk.sdk.Log;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.utils.Debug;

public class LocationProvider extends Service  implements LocationListener {
	/**
	 * Updates come at most every 60 000 ms (one minute) and only after at least 10 metres of
	 * movement.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private static final String TAG = "MyLocationProvider";

	private final IBinder mBinder = new LocationBinder();

	public class LocationBinder extends Binder {
		/**
		 * Lets a client bound in the same process reach this service instance directly.
		 */
		LocationProvider getService() {
			return LocationProvider.this;
		}
	}



	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	/**
	 * getPosition returns this same object and a later fix fills it in, so callers that keep it
	 * see the later values.
	 */
	public MyLocation myLocation = new MyLocation();

	private Context mContext;

	LocationManager lm;

	/**
	 * Android creates services through this constructor, which leaves mContext and lm null. The
	 * position methods need the Context constructor, which sets lm.
	 */
	public LocationProvider() {
	}

	public LocationProvider(Context context) {
		this.mContext = context;
		lm = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
		Debug.log("# CREATING LOCATION PROVIDER");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Debug.log("# BINDING SERVICE LOCATION PROVIDER");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			outMessenger = (Messenger) extras.get("MESSENGER");
		}
		return mBinder;
	}

	@Override
	public ComponentName startService(Intent service) {

		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent name) {
		// Removing this listener ends any subscription made by getPosition. The stop request then
		// goes through mContext when it is set, else through the service's own stopService.
		if (lm != null) {
			if (hasLocationPermissions(mContext)) {
				lm.removeUpdates(this);
			}
		}

		return mContext != null ? mContext.stopService(name) : super.stopService(name);
	}

	/**
	 * Always returns the same MyLocation instance. Without a last known fix it subscribes and
	 * returns the object unchanged, and onLocationChanged fills it in later and ends the updates.
	 */
	public MyLocation getPosition() {


		Debug.log("# GETTING POSITION IN LOCATION PROVIDER");

		String mProvider;
		mProvider = retrieveProvider();

		// Without permission nothing is read or subscribed, and the object comes back unchanged.
		if (mProvider != null && hasLocationPermissions(mContext)) {
			if (lm.getLastKnownLocation(mProvider) != null) {
				getLastKnownLocation(mProvider);
			} else {
				subscribeToLocationUpdates(mProvider);
			}
		}
		return myLocation;
	}

	/**
	 * Prefers a provider that already has a fix, then an enabled one, and otherwise defaults to
	 * network. No GPS fix but a network fix gives network, and no fix anywhere with GPS enabled
	 * gives GPS. A GPS fix with GPS disabled and network enabled gives network. Without permission
	 * the result is network with nothing checked.
	 */
	private String retrieveProvider() {
		Debug.log("# RETRIEVING PROVIDER IN LOCATION PROVIDER");
		String mProvider;
		if (hasLocationPermissions(mContext)) {
			if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null) {
				if (lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
					mProvider = LocationManager.NETWORK_PROVIDER;
				} else if (isGpsEnable(lm)) {
					mProvider = LocationManager.GPS_PROVIDER;
				} else if (isNetwrokEnabled(lm)) {
					mProvider = LocationManager.NETWORK_PROVIDER;
				} else {
					// Network is the fallback even when both providers are disabled, so
					// retrieveProvider never returns null.
					mProvider = LocationManager.NETWORK_PROVIDER;
				}
			} else {
				if (isGpsEnable(lm)) {
					mProvider = LocationManager.GPS_PROVIDER;
				} else if (isNetwrokEnabled(lm)) {
					mProvider = LocationManager.NETWORK_PROVIDER;
				} else {
					mProvider = LocationManager.NETWORK_PROVIDER;
				}
			}
		} else {
			mProvider = LocationManager.NETWORK_PROVIDER;
		}


		return mProvider;
	}

	public void subscribeToLocationUpdates(String mProvider) {
		Debug.log("# SUBSCRIBING TO LOCATION UPDATES LOCATION PROVIDER");

		if (hasLocationPermissions(mContext)) {
			// Registers this object as the listener, so fixes arrive in onLocationChanged.
			lm.requestLocationUpdates(mProvider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		}
	}

	public void getLastKnownLocation(String mProvider) {
		Debug.log("# GETTING LAST KNOWN LOCATION LOCATION PROVIDER");
		if (hasLocationPermissions(mContext)) {
			// getPosition calls this only after seeing a non-null fix for the same provider.
			setLocationLatLng(lm.getLastKnownLocation(mProvider));
		}
	}

	private boolean isNetwrokEnabled(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private boolean isGpsEnable(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, "onLocationChanged");
		setLocationLatLng(location);
		// Unsubscribing after the first fix makes each subscription one-shot, so a later fix needs
		// a new subscription.
		lm.removeUpdates(this);
	}

	private void setLocationLatLng(Location location) {
		// Keeps the Location itself and also copies its latitude, longitude and speed into
		// separate fields of the shared object.
		myLocation.setLocation(location);
		myLocation.setLat(location.getLatitude());
		myLocation.setLng(location.getLongitude());
		myLocation.setSpeed(location.getSpeed());
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	public static final String PARAM_IN_MSG = "imsg";
	public static final String PARAM_OUT_MSG = "omsg";

	private Messenger outMessenger;

	/**
	 * Either coarse or fine location permission is enough for every call this class guards.
	 */
	public static boolean hasLocationPermissions(Context context) {
		return PermissionManager.getInstance().checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
				PermissionManager.getInstance().checkPermission(context,Manifest.permission.ACCESS_FINE_LOCATION);
	}

}
