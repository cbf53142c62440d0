/*
 * Starts the app from a splash screen: it fills the background with a splash image picked by
 * display ratio, works out which navigation controller to open, and hands that launch to the push
 * notification manager's callback. onCreate has to keep its order: the layout is set before views
 * are looked up, the static instance is stored before the callback can check it, and
 * onCreateContentView registers the callback before startFirstActivity may start a startup
 * controller. The static instance and the controller intent are shared between
 * onClickStartActivity and its permission callback. The lifecycle methods pair GPS shutdown, push
 * registration and Flurry sessions.
 */
package com.zentetix.framework;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class SlidingNavigationActivity extends UIServiceBaseActivity implements IPush, PackageComponents {
	/**
	 * Holds the instance most recently created in onCreate until it is destroyed. Both static getters return it, and the
	 * push callback checks it before launching.
	 */
	private static SlidingNavigationActivity slidingNavActivity;

    /**
     * Location tracker created in onCreate; onStop disables and stops it, and onDestroy stops it
     * again along with the GPSTracker service.
     */
    private GPSTracker gps;

    protected float density;
    protected Context mContext;
    /**
     * Splash bitmap decoded from assets or taken from the fallback image; setBackground swaps it
     * for a scaled copy when it is wider than the display.
     */
    private Bitmap background;

    protected SQLiteHelper mDatabaseHelper;
    /**
     * Display width in pixels, read in onCreate before setBackground uses it as the scaling
     * target.
     */
    private int displayWidth;
    /**
     * Launch intent for the chosen controller, set by onClickStartActivity and read later in its
     * permission callback; it stays null when the controller class cannot be found.
     */
    private Intent controller;
    
    private MemCacheableImageView bgContainer;
    
    /**
     * Its callback launches the chosen controller, and registration follows onResume and onPause.
     */
    private PushNotificationManager pushNotificationManager;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Debug.log("@@@@@@@@@@@@@@@@@@@ CREATING A NAVIGATION ACTIVITY.");
        
        // Created without a callback; onCreateContentView adds one only when a controller name is
        // found.
        pushNotificationManager = new PushNotificationManager(this, null);

        // Must come before every findViewById call below.
        setContentView(R.layout.splash_view_layout);
        
        displayWidth = Utils.getDisplayWidth(this);
        
        // Force hide
        findViewById(R.id.loadingBox).setVisibility(View.GONE);

        // Stored before onCreateContentView, whose callback launches only while this static
        // reference is non-null.
        slidingNavActivity = this;

        mContext = this;

        density = Utils.getDensity(this);
        gps = new GPSTracker(mContext);
        // Records the current app version code under "dbversion" each time the activity is
        // created.
        AppPreference.getInstance(SlidingNavigationActivity.this)
                .putInt("dbversion", Utils.getVersionCode(mContext));
        density = Utils.getDensity(mContext);

        bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);
        
        // Needs bgContainer and displayWidth, both set above.
        setBackground();

        onCreateContentView();

        startFirstActivity();
    }

    private void setBackground() {
    	// Loads a bitmap only when the container has no image yet, so an image already shown is
    	// kept.
    	if (bgContainer.getDrawable() == null) {
    		
	        AssetManager assets = getAssets();
	
	        // Reset so that a ratio outside every range below leaves it null and selects the
	        // fallback image.
	        background = null;
	
	        double ratio = Utils.getDisplayRatio(this);
	
	        //starting from here background size comparation
	        //4:3 = 1.33
	        //3:2 = 1.50
	        //16:10 = 1.60
	        //16:9 = 1.77
	
	        InputStream background_is = null;
	        // Ranges: 1.3 up to below 1.5 picks splash_4, 1.5 through 1.7 picks splash_5, and
	        // above 1.7 through 1.9 picks splash_16. For example, 1.78 opens splash_16, while 1.25
	        // or 2.0 opens none. A failed open or decode is printed and leaves the bitmap null.
	        if (ratio >= 1.3f && ratio < 1.5f) {
	        	//its 4:3 THEORY
	            try {
	                background_is = assets.open("splash/splash_4.png");
	                background = BitmapFactory.decodeStream(background_is);
	            } catch (Exception e) {
	                e.printStackTrace();
	                e.printStackTrace();
	            } catch (Error e) {
	                e.printStackTrace();
	            } finally {
	                // Closes the stream on success and on failure alike.
	                IoUtils.closeStream(background_is);
	            }
	        }
        
	        if (ratio >= 1.5f && ratio <= 1.7f) {
	        	//its 3:2 THEORY
	            try {
	                background_is = assets.open("splash/splash_5.png");
	                background = BitmapFactory.decodeStream(background_is);
	            } catch (Exception e) {
	                e.printStackTrace();
	                e.printStackTrace();
	            } catch (Error e) {
	                e.printStackTrace();
	            } finally {
	                IoUtils.closeStream(background_is);
	            }
	        }
        
	        if (ratio > 1.7f && ratio <= 1.9f) {
	        	//its 16:9 THEORY
	            try {
	                background_is = assets.open("splash/splash_16.png");
	                background = BitmapFactory.decodeStream(background_is);
	            } catch (Exception e) {
	                e.printStackTrace();
	                e.printStackTrace();
	            } catch (Error e) {
	                e.printStackTrace();
	            } finally {
	                IoUtils.closeStream(background_is);
	            }
	        }

	        if (background != null) {
	            int bitmapWith = background.getWidth();
	            // Only downscales; a narrower bitmap is shown as it is, and CENTER_CROP fills the
	            // view.
	            if (bitmapWith > displayWidth) {
	                try {
	                    int bitmapHeigth = background.getHeight();
	                    // Keeps the aspect ratio with integer math, multiplying first: a 1440x2560
	                    // bitmap on a 1080-pixel display gets 1080*2560/1440 = 1920.
	                    int newHeight = (displayWidth * bitmapHeigth) / bitmapWith;
	                    background = Bitmap.createScaledBitmap(background, displayWidth, newHeight, false);
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                }
	            }
	            bgContainer.setImageBitmap(background);
	            bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        } else {
	            // Fallback used when no asset matched the ratio or decoding failed.
	            background = new ImageManager(this).getImageF("app_std_splash_bg");
	            bgContainer.setImageBitmap(background);
	            bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        }
    	}
    }
  
    private void onCreateContentView() {
        // Ensures SettingsManager exists before onClickStartActivity reads controllers from it.
        if(null == SettingsManager.getInstance())
            SettingsManager.createInstance(mContext);
        final String viewName;
        
    	CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = NavigationFactory.getInstance().getControllers(mContext);
    	
        // The first controller is used unless the intent names a section.
        int curTabIndex=0;
        //check if your starting from push notification
        Intent pin =  getIntent();
        // Both extras must be present; "c" names the section, and "id" is only logged.
        if(pin.hasExtra("c") && pin.hasExtra("id")) {
	        String sectionName = pin.getStringExtra("c");
	        String sectionId = pin.getStringExtra("id");
        	
	        curTabIndex = Utils.getControllerIndexInArray(mDataSet, sectionName);
	        
	        Debug.log("@ PUSH-NOTIFICATIONS: I'M TRYING TO SHOW A NOTIFICATION : sectionName : " + sectionName + ", sectionId : " + sectionId + ", curTabIndex : " + curTabIndex );
        }

        // The bounds check turns a negative or too large index into a null map, so an unknown
        // section launches nothing.
        ConcurrentHashMap<String, String> appMap = (mDataSet != null && curTabIndex >= 0 && curTabIndex < mDataSet.size()) ? mDataSet.get(curTabIndex) : null;
        //used from push notification to open directly details activity
        if (mDataSet != null && mDataSet.size() > 0 && appMap != null && appMap.size() > 0 && appMap.containsKey("android_controller")) {
	        
        	 viewName = appMap.get("android_controller");
        	 Debug.log("@ PUSH-NOTIFICATIONS: CHECKING " + viewName);
        
	        // An empty controller name leaves the manager without a callback.
	        if (StringUtils.isNotEmpty(viewName)) {
	        	
	        	Debug.log("@ PUSH-NOTIFICATIONS: CREATING DIALOG " + viewName);
	        	
					pushNotificationManager.setCallback(new PushNotificationManager.PushNotificationManagerCallback() {
						
						@Override
						public void onRequestDone(boolean result) {
							Debug.log("@ PUSH-NOTIFICATIONS: DONE, RESULT IS " + result);

							Debug.log("@ PUSH-NOTIFICATIONS: DONE, LAUNCHING " + viewName);
							
							// The callback fires later, so it checks that an instance still
							// exists; the request result is only logged, and the launch happens
							// whether it is true or false.
							if(SlidingNavigationActivity.getActivity() != null) {
								onClickStartActivity(viewName);
							}
							
						}
					});
	        }
        }
        // Runs whether or not a callback was set, and after setCallback, so any callback is
        // already in place when the request starts.
        pushNotificationManager.requirePermission();
    }

    private void startFirstActivity() {
        try {
        	
        	// A missing id, intent, extras or arguments throws somewhere in this block and is
        	// caught below.
        	String show_at_startup_instance_id = MainApplication.getResourceDescriptor().getShow_at_startup_instance_id();
	    	Debug.log("@ SHOW AT STARTUP ID : " + show_at_startup_instance_id);

            Intent intentByInstance = NavigationFactory.getInstance().getIntentByInstance(mContext, show_at_startup_instance_id);
            String controller_args_s = intentByInstance.getExtras().getString("controller_args");
            HashMap controller_args_h = JSONParser.getInstance().parse(controller_args_s, HashMap.class);
            Object show_at_startup = controller_args_h.get("show_at_startup");
            
            // Only a Double above zero enables the start, e.g. 1.0; 0.0, a string, a boolean or a
            // missing key skip it.
            if (show_at_startup instanceof Double && (Double)show_at_startup > 0) {
            	NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intentByInstance);
            	AppPreference.getInstance(this).putBoolean("activity_started", true);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            // A failure is treated as if the startup activity had started; a non-positive flag
            // leaves the preference unchanged.
            AppPreference.getInstance(this).putBoolean("activity_started", true);
        }
    }
    
    
	// Controller in the navigation has been clicked.
	private void onClickStartActivity(String viewName) {
		// Cleared so that a lookup failure leaves it null, and the callback below then launches
		// nothing.
		controller = null;
        
    	try {

        	// This is a DB entry. We get the slimmest and simplest representation...
        	// Not the controller itself.
        	
    		ConcurrentHashMap<String, String> controllerByName = SettingsManager.getInstance().getControllerByNameFromDB(viewName);
    		// Builds the launch intent from the controller's DB row; a ClassNotFoundException is
    		// printed and the permission request still follows.
    		controller = ClassUtils.getController(controllerByName, SlidingNavigationActivity.getActivity());
    		
    		String encoded = JSONParser.getInstance().encode(controllerByName);
    		// Puts the row, JSON-encoded, into the intent under CONTROLLER_FOR_PERMISSIONS before
    		// the permissions are read from that same intent.
    		Utils.copyBundleValue(NavigationFactory.CONTROLLER_FOR_PERMISSIONS, encoded, controller);

		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

    	// Before we send the intent for activity start, we collect the permissions and ask for them
    	String[] declaredPermissions = NavigationFactory.getInstance().getPermissionsFromObject(controller);
    	
    	PermissionManager.getInstance().buildRequest(this, declaredPermissions, new ResponseCallback() {
			@Override
			public void onResponseReady(ArrayList<String> groupsRequested, final ArrayList<Permission> granted, final ArrayList<Permission> denied) {
				// Proceeds when any permission was granted, when the granted and denied counts
				// match (for example 0 and 0 when nothing was asked), or when the location group
				// was requested. With 0 granted and 2 denied and no location group, it stops here.
				if (granted.size() > 0
					|| granted.size() == denied.size()
					|| groupsRequested.contains(Manifest.permission_group.LOCATION)) {
	    			
					// Also needs the UI service to be bound; this activity finishes only after
					// handing the intent to it.
					if (controller != null && uiServiceBounded && uiservice != null) {
						uiservice.launchActivity(controller);
						uiservice.showPushFromStack();
						finish();
	    			}
    			}
    		}
    	});
	}
	
    @Override
    protected void onDestroy() {
    	if (gps != null) {
    		gps.stopUsingGPS();
    	}
    	
    	stopService(new Intent(this, GPSTracker.class));
    	
    	// Clears the static reference only if it still points here, so a newer instance stays
    	// reachable.
    	if (slidingNavActivity == this) {
    		slidingNavActivity = null;
    	}
    	
        super.onDestroy();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with register in onResume, so the registration lasts only while the activity is
    	// resumed.
    	pushNotificationManager.unregister(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        pushNotificationManager.register(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session that FlurryAgent.onEndSession ends in onStop.
        Utils.registerFlurryAgent(this);
    }
    
    @Override
    protected void onStop() {
        // Failures in the GPS and analytics shutdown are printed so that super.onStop still runs.
        try {
            if (gps != null) {
                gps.setCanGetLocation(false);
                gps.stopUsingGPS();
            }
            SilentGPSOnOff.quitGPS(getApplicationContext());
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

	/**
	 * Returns null before any onCreate has run and after onDestroy clears the reference.
	 */
	public static SlidingNavigationActivity getActivity() {
		return slidingNavActivity;
	}
	
	/**
	 * Returns the same instance as getActivity.
	 */
	public static SlidingNavigationActivity getMenuActivity() {
		return slidingNavActivity;
	}
}
