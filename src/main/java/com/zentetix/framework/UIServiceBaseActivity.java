package com.zentetix.framework;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zentetix.framework.utils.Debug;

public class UIServiceBaseActivity extends NFCBaseActivity implements
		ServiceConnection {

	// This class is extended by all activities that want to use an UIService
	public static UIService uiservice;
	public static boolean uiServiceBounded = false;

	@Override
	protected void onStart() {
		super.onStart();

		try {

			// Registration of the activity which will be used as a view for
			// executing tasks
			UIService.registerActivity(this);

			Intent intent = new Intent(this, UIService.class);
			bindService(intent, this, BIND_AUTO_CREATE
					| BIND_ADJUST_WITH_ACTIVITY);

			// Start the UIService. Notice that this command doesn't guarantee
			// that the service will continue running after activity stops.
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {

			stopService(new Intent(this, UIService.class));
			unbindService(this);
			UIService.unregisterActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void startActivity(Intent intent) {

		if (intent != null && uiServiceBounded && uiservice != null) {
			uiservice.launchActivity(intent);
		}
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		Debug.log("# ON SERVICE CONNECTED");
		if (binder instanceof UIService.LocalUIServiceBinder) {
			UIService.LocalUIServiceBinder uiServiceBinder = (UIService.LocalUIServiceBinder) binder;
			uiservice = uiServiceBinder.getService();
			uiServiceBounded = true;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		Debug.log("# ON SERVICE DISCONNECTED");
		uiservice = null;
		uiServiceBounded = false;
	}
}
