/*
 * Hosts the app's tab bar. It builds one tab per navigation intent, styles and sizes the tabs from
 * app settings, and picks a background by screen ratio. Each tab switch and each pushed section
 * waits on a runtime permission request. onCreate sets things up in a fixed order: layout, NFC
 * preparation, background, tabs and listeners, the startup controller, then a login check. A
 * UIService is bound in onStart and unbound in onStop, and its binder is kept in static fields
 * that the login check and push display read. NFC text records that arrive in onNewIntent are
 * parsed as JSON, given a schedule and app policy, and run as actions.
 */
package com.zentetix.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Tab bar activity.
 */
@SuppressLint("InflateParams")
public final class AppTabBarActivity extends GenericTabActivity implements IPush,
														  PackageComponents, ServiceConnection {

	/** The tab host. */
	private MIATabHost tabHost;
	
	/** The tab spec. */
	private TabHost.TabSpec tab;
	
	/** The bg container. */
	private MemCacheableImageView bgContainer;
	
	/** The controller. */
	private Intent controller;
			
	/** The image manager. */
	private ImageManager imageManager;
	
	/** The background. */
	private Bitmap background;
	
	/** The tab indicator. */
	private View tabIndicator;
	
	/** The horizontal scroll view. */
	private HorizontalScrollView hScrollView;
	
	/** The onLoad flag. */
	private boolean onLoad;
	
	/** The width. */
	private int width;	
	
	/** The display width. */
	private int displayWidth;
	
	/** The singleton instance. */
	private static AppTabBarActivity mTabActivity;
	
	/**
	 * Asks for push permission in onCreateContentView, registers in onResume and unregisters in
	 * onDestroy; it may hold a callback that opens a pushed section.
	 */
	private PushNotificationManager pushNotificationManager;
	
	/**
	 * Stays null when the device has no NFC or the launch intent came from the tab bar, and
	 * onPause and onResume then skip foreground dispatch.
	 */
	private NfcAdapter mNfcAdapter;
	/**
	 * The filters and tech lists below are passed with this intent to enableForegroundDispatch in
	 * onResume; mIntentFilters stays null if adding the MIME type throws.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mIntentFilters;
	private String[][] mNFCTechLists;
	
	/** The UI service. */
	public static UIService uiservice;

	/** The instance. */
	public static Activity instance;
	
	/**
	 * Static, so it can outlive an activity instance; it is set only when onServiceConnected gets
	 * a LocalUIServiceBinder and cleared in onServiceDisconnected.
	 */
	public static boolean uiServiceBounded;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps below run in an order each one depends on: setContentView must come before the
		// findViewById calls, and bgContainer must be found before setBackground reads its
		// drawable.
		super.onCreate(savedInstanceState);
		
		pushNotificationManager = new PushNotificationManager(this, null);
		
		imageManager = new ImageManager(this);
		instance = this;
		setContentView(R.layout.tab_host);
		displayWidth = Utils.getDisplayWidth(this);
		
        // Kept in a static field so getAppTabBarActivity and onClickStartActivity can reach this
        // instance; onDestroy clears it only if it still points here.
        mTabActivity = this;
        width = getDeviceWidth();
        density = Utils.getDensity(mContext);
        tabHost = (MIATabHost) findViewById(android.R.id.tabhost);
        bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);
        gps = new GPSTracker(getActivity());
        mAppPreference = AppPreference.getInstance(mContext);
        
        // If the launch extra "fromTabBar" equals "fromTabBar" in any letter case, NFC setup is
        // skipped for this instance. A missing extra leaves the empty string, which counts as not
        // from the tab bar.
        final boolean kHasNFC = Utils.haveNFC(this);
        if (kHasNFC){
        	String fromTabBar = "";
    		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("fromTabBar"))
    			fromTabBar = getIntent().getExtras().getString("fromTabBar");
					
				boolean isFromTabBar;
				
				if(fromTabBar!=null && fromTabBar.equalsIgnoreCase("fromTabBar"))
					isFromTabBar = true;
				else
					isFromTabBar = false;
    		
            if (!isFromTabBar){
            	mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            	// FLAG_ACTIVITY_SINGLE_TOP with CLEAR_TOP sends discovered tags back to this
            	// running activity through onNewIntent instead of starting a new instance.
            	mPendingIntent = PendingIntent.getActivity(this, 0,
            			new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);

            	IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            	try {
            		ndef.addDataType("*/*");
            		mIntentFilters = new IntentFilter[] { ndef, };
            	} catch (Exception e) {
            		e.printStackTrace();
            	}

				mNFCTechLists = new String[][] { new String[] { NfcV.class.getName(),
				NfcF.class.getName(),NfcA.class.getName(),NfcB.class.getName(),NfcF.class.getName() } };
            }
        }
        setBackground();
        onCreateContentView();
        // Runs before checkLogin(0). binding happens in onStart, which comes after onCreate, so
        // this login check acts only if uiServiceBounded is already true from an earlier
        // connection.
        startFirstActivity();
        checkLogin(0);
	}

	/**
	 * On create content view.
	 */
	private void onCreateContentView() {
		
		// Creates the SettingsManager singleton on first use, since onClickStartActivity later
		// calls getControllerByNameFromDB on it.
		if (SettingsManager.getInstance() == null) { SettingsManager.createInstance(mContext); }
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = NavigationFactory.getInstance().getControllers(mContext);
		int curTabIndex = 0;
		// CROSS PUSH HANDLING: handle a cross-push
		String sectionName = null;
		String sectionId = null;
		
		Intent pin = getIntent();
		// A cross-push arrives as the extras "c" (section name) and "id". Both must be present,
		// and the name is mapped to a controller index. That index only chooses which controller
		// map is checked below; it does not select a tab.
		if (pin.hasExtra("c") && pin.hasExtra("id")) {
			sectionName = pin.getStringExtra("c");
			sectionId = pin.getStringExtra("id");
			curTabIndex = Utils.getControllerIndexInArray(mDataSet, sectionName);
			Debug.log("@ PUSH-NOTIFICATIONS: I'M TRYING TO SHOW A NOTIFICATION : sectionName : " + sectionName + ", sectionId : " + sectionId + ", curTabIndex : " + curTabIndex);
		}
		setTabs();
		addTabHostListeners();	

		// IF PUSH IS ASKED, LET'S ASK PERMISSION AND PUSH NOTIFICATION
		final ConcurrentHashMap<String, String> appMap = (mDataSet != null && curTabIndex >= 0 && curTabIndex < mDataSet.size()) ? mDataSet.get(curTabIndex) : null;
		if(sectionId != null && sectionName != null && 
			mDataSet != null && mDataSet.size() > 0 &&
			appMap != null && appMap.size() > 0 && 
			appMap.containsKey("android_controller")){
			
			final String viewName = appMap.get("android_controller");
		
			Debug.log("@ PUSH-NOTIFICATIONS: CHECKING " + viewName);
			if(StringUtils.isNotEmpty(viewName)){
				Debug.log("@ PUSH-NOTIFICATIONS: CREATING DIALOG " + viewName);
				// The callback is set only for a valid cross-push whose controller map has a
				// non-empty "android_controller". requirePermission below runs either way.
				pushNotificationManager.setCallback(new PushNotificationManager.PushNotificationManagerCallback(){
					@Override
					public void onRequestDone(boolean result){
						Debug.log("@ PUSH-NOTIFICATIONS: DONE, RESULT IS " + result);
						Debug.log("@ PUSH-NOTIFICATIONS: DONE, LAUNCHING " + viewName);
						if(getActivity() != null)
							// Start Activity
							onClickStartActivity(viewName); 
					}
				});
			}
		}
		pushNotificationManager.requirePermission();	
	}

	
	/**
	 * On click start activity.
	 *
	 * @param viewName the view name
	 */
	private void onClickStartActivity(String viewName){
			
		// Reset first, so a ClassNotFoundException leaves controller null; the permission callback
		// then skips showing the push.
		controller = null;
		
		try {
			ConcurrentHashMap<String, String> controllerByName = SettingsManager.getInstance().getControllerByNameFromDB(viewName);			
			
			controller = ClassUtils.getController(controllerByName, mTabActivity);
			//CHECK PERMISSIONS FOR CLASS
			String encoded = JSONParser.getInstance().encode(controllerByName);
			// Stores the controller map, JSON-encoded, in the intent under
			// CONTROLLER_FOR_PERMISSIONS, so the intent carries the data its permissions are read
			// from.
			Utils.copyBundleValue(NavigationFactory.CONTROLLER_FOR_PERMISSIONS, encoded, controller);
 		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		PermissionManager.getInstance().buildRequest(this,
				NavigationFactory.getInstance().getPermissionsFromObject(controller), 
				new ResponseCallback(){
					@Override
					public void onResponseReady(ArrayList<String> groupsRequested, 
							ArrayList<Permission> granted, ArrayList<Permission> denied){
								// Goes on when at least one permission is granted, when the
								// granted and denied counts are equal, or when the location group
								// was requested. Zero granted and zero denied passes, but zero
								// granted and one denied does not.
								if (granted.size() > 0 || granted.size() == denied.size() || 
										groupsRequested.contains(Manifest.permission_group.LOCATION)) {
									// Shows the pushed content with UIService.showPushFromStack,
									// and only while the service is bound.
									if(controller != null && uiServiceBounded && uiservice != null)
										uiservice.showPushFromStack();
								}
					}				
		});
				
	}
			
	/**
	 * Adds the tabs.
	 */
	private void setTabs() {		
		
		final ArrayList<Intent> appIntents = NavigationFactory.getInstance().getAppIntents(this);
		// With no intents, no tabs are added and updateTabSettings is never called.
		if ( appIntents == null || appIntents.size() == 0 ){ return; } 
		
		/* Creating the tabs */
		for (int i = 0; i < appIntents.size(); i++) {			
			Intent intent = appIntents.get(i);
			String className = intent.getExtras().getString("android_controller");
			String iconKey = intent.getExtras().getString("icon_key");
			// titleKey first holds the app_settings value named by "title_key". That value is
			// normalized and looked up as a string resource. If no such resource exists,
			// getIdentifier returns 0 and getString throws, so the catch falls back to the raw
			// setting value.
			String titleKey = IPConstants.app_settings.get(intent.getExtras().getString("title_key"));
			try {
				final String normalizedKey = com.zentetix.framework.utils.StringUtils.normalizeForLocalization(titleKey);
				final int resId = getActivity().getApplicationContext().getResources().getIdentifier(normalizedKey, "string", getActivity().getPackageName() );
				titleKey = getActivity().getApplicationContext().getResources().getString(resId);
			}catch(Exception e){
				e.printStackTrace();
				titleKey = IPConstants.app_settings.get(intent.getExtras().getString("title_key"));
			}
			// The tag adds the loop index to the class name, so two tabs for the same controller
			// stay distinct, for example "NewsActivity0" and "NewsActivity1".
			tab = tabHost.newTabSpec(className + i);
			// Start preparing the tab view
			setTabSettings(iconKey, titleKey, intent);
			// Remove divider line from tabs
			tabHost.getTabWidget().setDividerDrawable(null);
		}
		// Update the tab sizes with the first tab selected
		updateTabSettings(0);
	}
	 
	/**
	 * Sets the tab settings for a specified tab item.
	 *
	 * @param icon the icon name
	 * @param title the title
	 * @param intent the intent to be launched when user clicks the tab
	 */
	private void setTabSettings(String icon, String title, Intent intent) {
		
		// Uses the field tab, which setTabs has just set to a new spec, so this method must only
		// be called right after newTabSpec.
		if(intent == null)
			return;
		
		try{
			// Marks the intent with "isTab" true before it becomes the tab's content, so the
			// launched controller can tell it was started from the tab bar.
			Utils.copyBundleValue("isTab", true, intent);
			tabIndicator  = getLayoutInflater().inflate(R.layout.tab_item_view, null);
			final TextView tabText = (TextView) tabIndicator.findViewById(R.id.tab_title);
			final ImageView tabIcon = (ImageView) tabIndicator.findViewById(R.id.tab_image);
			tabText.setText(title);

			// load tabbar controller icon from image assets
			final Bitmap icon_bitmap = imageManager.getImageF(icon);
			BitmapDrawable ico = new BitmapDrawable(icon_bitmap);

			if(ico != null)
				tabIcon.setImageDrawable(new StateDrawable(new Drawable[] { ico }));
			
				tab.setIndicator(tabIndicator);
				tab.setContent(intent);
				tabHost.addTab(tab);
		
				Drawable selectedTabImage = null;
			    if (IPConstants.app_settings.containsKey("app_std_tabbar_selection_indicator_image")) {
					selectedTabImage = BitmapLoader.getImage(IPConstants.getKeySafely("app_std_tabbar_selection_indicator_image"), getActivity());
			    }
			    
				// Uses a two-entry color state list: the first entry applies in the selected
				// state, and the empty state set matches every other state, so unselected tabs get
				// app_tabbar_text_color.
				tabText.setTextColor(new ColorStateList(new int[][]{ new int[]{ android.R.attr.state_selected}, new int[0] }, new int[]{ ColorParser.parseColor(IPConstants.getKeySafely("app_tabbar_selected_text_color")), ColorParser.parseColor(IPConstants.getKeySafely("app_tabbar_text_color"))}));
				// The tab was just added, so the last child of the widget is its view.
				final View child = tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getTabCount() -1);
				if (!(selectedTabImage == null)) {
					StateListDrawable statedrawable = new StateListDrawable();
					// The drawable has only a selected state, so the indicator image shows only on
					// the selected tab, and other tabs show no background from this drawable.
					statedrawable.addState(new int[]{ android.R.attr.state_selected }, selectedTabImage);
					child.setBackgroundDrawable(statedrawable); //now set the background of the tab view
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Update tab settings.
	 *
	 * @param position the position
	 */
	private void updateTabSettings(int position) {

		// Every tab gets the same width of a fifth and a half of the device width. Only the tab at
		// position is taller. With width 1080 and density 2.0, each tab is 196 px wide, 128 px
		// high when selected and 112 px otherwise.
		for ( int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			// This is the original height of tabs (not selected)
			final int nelected_height = (int) (56f * density);
			// This is the height of selected tab
			final int tabHeight = (int) (64f * density);

			tabHost.getTabWidget().getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams((int)(width / 5.5f), position == i ? tabHeight : nelected_height));
		}
	}

	/* (non-Javadoc)
	 * @see com.zentetix.framework.GenericTabActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if(gps!=null)
			gps.stopUsingGPS();

		stopService(new Intent(this, GPSTracker.class));
		pushNotificationManager.unregister(this);
		// Clears the static reference only when it still points to this instance, so a newer
		// instance that has already replaced it is kept.
		if (mTabActivity == this) {
			mTabActivity = null;
		}
		
		super.onDestroy();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Foreground dispatch must be turned off before the activity leaves the foreground, so it
		// is disabled before super.onPause.
		if (mNfcAdapter!= null)
			mNfcAdapter.disableForegroundDispatch(this);
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		
		// Turns on dispatch each time the activity resumes, so matching tags go to this activity
		// while it is in front and not to other apps.
		if (mNfcAdapter!= null)
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilters,
					mNFCTechLists);
		super.onResume();
		// Registering here and unregistering only in onDestroy keeps push handling active from the
		// first resume until the activity is destroyed.
		pushNotificationManager.register(this);				
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		Utils.registerFlurryAgent(this);
		
		try{
			// The activity is registered with the service before binding. BIND_AUTO_CREATE creates
			// the service if needed, and startService keeps it running beyond the binding, until
			// onStop stops it.
			UIService.registerActivity(this);
			Intent serviceIntent = new Intent(this, UIService.class);

			bindService(serviceIntent, this, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
			startService(serviceIntent);

		} catch (Exception e) { e.printStackTrace(); }
	}	

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Kept in its own try block from the service teardown below, so a GPS or analytics failure
		// does not stop the service from being stopped and unbound.
		try{
		if(gps!=null){
			gps.setCanGetLocation(false);
			gps.stopUsingGPS();
		}
		
		FlurryAgent.onEndSession(this);
		}catch (Exception e) {
			e.printStackTrace();
		}	
		try{
			// Reverses onStart: stop, unbind, then unregister. Unbinding does not call
			// onServiceDisconnected, so the static uiservice fields keep their last values.
			stopService(new Intent(this, UIService.class));
			unbindService(this);
			UIService.unregisterActivity(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the activity.
	 *
	 * @return the activity
	 */
	public static TabActivity getActivity(){
		// Returns the inherited static activity field, not mTabActivity. The listeners and the
		// startup code use it as the context for permission requests.
		return activity;
	}
	
	/**
	 * Gets the app tab bar activity.
	 *
	 * @return the app tab bar activity
	 */
	public static AppTabBarActivity getAppTabBarActivity(){
		return mTabActivity;
	}
	
	/**
	 * Check login.
	 *
	 * @param tabPosition the tab position
	 */
	private void checkLogin(int tabPosition){
		if (uiServiceBounded) {
			// Builds the navigation intent for the given tab and leaves it to the service to
			// decide whether a login screen is needed first.
			final Intent intent = NavigationFactory.getInstance().getIntent(this, tabPosition);
			uiservice.launchLoginIfNeeded(intent);
		}
	}
	
	/**
	 * Sets the background.
	 */
	private void setBackground() {
		// loading tab bar background
		hScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tabs);
		// Backgrounds are applied in order: the border tint first, then app_tabbar_color if set,
		// then an image if app_std_tabbar_android_image_bg is set. Each one replaces the one
		// before it.
		hScrollView.setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_android_tabbar_border_tint")));
	    if(IPConstants.app_settings.containsKey("app_tabbar_color"))
	    	hScrollView.setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_tabbar_color")));
		
	    if (IPConstants.app_settings.containsKey("app_std_tabbar_android_image_bg"))
	    	hScrollView.setBackgroundDrawable(BitmapLoader.getImage(IPConstants.getKeySafely("app_std_tabbar_android_image_bg"), mContext));
	    
		// loading main container background
	    Drawable bgDrawable = bgContainer.getDrawable();
		
	    // Loads an image only when the layout gives the container no drawable, so a background set
	    // in the XML is kept.
	    if (bgDrawable == null) {
	    	AssetManager assets = getAssets();
	    	background = null;
	    	InputStream background_is = null;
	    	double displayRatio = Utils.getDisplayRatio(this);
	    	
	    	// Picks a splash asset by display ratio: from 1.3 up to 1.5 uses splash_4, from 1.5
	    	// through 1.7 uses splash_5, and above 1.7 up to 1.9 uses splash_16. For example, 1.78
	    	// gives splash_16. Any other ratio, or a decode failure, leaves background null.
	    	if (displayRatio >= 1.3f && displayRatio < 1.5) {
				try {
					background_is = assets.open("splash/splash_4.png");
					background = BitmapFactory.decodeStream(background_is);
	   			} catch (Exception e) {
	   				e.printStackTrace();
	   				e.printStackTrace();
	   			} catch (Error error) { error.printStackTrace(); }
	   			finally {
	   				IoUtils.closeStream(background_is);
	   			}
	    	}

	    	if (displayRatio >= 1.5 && displayRatio <= 1.7f) {
	   			try {
	   				background_is = assets.open("splash/splash_5.png");
	   				background = BitmapFactory.decodeStream(background_is);
	   			} catch (Exception e) {
	   				e.printStackTrace();
	   				e.printStackTrace();
	   			} catch (Error error) { error.printStackTrace(); }
	   			finally {
	   				IoUtils.closeStream(background_is);
	   			}
	    	}
 
	    	if (displayRatio > 1.7f && displayRatio <= 1.9f) {
	   			try {
					background_is = assets.open("splash/splash_16.png");
					background = BitmapFactory.decodeStream(background_is);
	   			} catch (Exception e) {
	   				e.printStackTrace();
	   				e.printStackTrace();
	   			} catch (Error error) { error.printStackTrace(); }
	   			finally {
	   				IoUtils.closeStream(background_is);
	   			}
	    	}
	    	
	    	if ( background != null ) {
				final int bitmapWith = background.getWidth();
					if (bitmapWith>displayWidth){
						try {
							final int bitmapHeigth = background.getHeight();
							// Scales down to the display width and keeps the aspect ratio with
							// integer math. A 1440x2560 bitmap on a 1080-wide display becomes
							// 1080x(1080*2560/1440) = 1080x1920. Narrower bitmaps are left as they
							// are.
							final int newHeight =  ((displayWidth * bitmapHeigth) / bitmapWith);
							background = Bitmap.createScaledBitmap(background, displayWidth, newHeight, false);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				bgContainer.setImageBitmap(background);
				bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	} else {
	    		// Used when no splash asset matched the ratio or none could be decoded.
	    		background = new ImageManager(this).getImageF("app_std_splash_bg");
	    		bgContainer.setImageBitmap(background);
	    		bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	}
		}
	}

	private void startFirstActivity(){
        try{
        	String show_at_startup_instance_id = MainApplication.getResourceDescriptor().getShow_at_startup_instance_id();
        	Debug.log("@ SHOW AT STARTUP ID : " + show_at_startup_instance_id);
        	Intent intentByInstance = NavigationFactory.getInstance().getIntentByInstance(mContext, show_at_startup_instance_id); 
        	
        	String controller_args_s = intentByInstance.getExtras().getString("controller_args");
        	// Reads the controller's JSON "controller_args". Only a Double show_at_startup above
        	// zero starts the controller, so 1.0 starts it, while 0.0, a string or a missing key
        	// does not.
        	HashMap<String, Object> controller_args_m = (HashMap<String, Object>) JSONParser.getInstance().parse(controller_args_s, HashMap.class);
            Object o = controller_args_m.get("show_at_startup");
            if (o instanceof Double) {
                Double show_at_startup = (Double) o;
                if (show_at_startup > 0d) {
                	NavigationFactory.getInstance().startActivityAfterPermissionRequests(AppTabBarActivity.getActivity(), intentByInstance);
            		// activity_started is set after a real start and also in the catch below, so a
            		// missing intent, missing extras or bad JSON still mark startup as handled.
            		AppPreference.getInstance(this).putBoolean("activity_started", true);			
                }
            }
        }catch(Exception e){
        	e.printStackTrace();
        	AppPreference.getInstance(this).putBoolean("activity_started", true);
        }
	}

	/**
	 * Adds the listeners for the tabhost.
	 */
	private void addTabHostListeners() {

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {				
				// Update tabHost for current changed position. 
				int currentTab = getTabHost().getCurrentTab();
				// After each switch, the new current tab is made taller, the other tabs are
				// shrunk, and login is checked for that tab.
				updateTabSettings( currentTab );
				checkLogin(currentTab);
			}
		});
		
		// This listener switches tabs only through setCurrentTabForced. It does so at once when
		// the target controller needs no permissions, and otherwise only if the request callback
		// passes the same check used in onClickStartActivity.
		tabHost.setOnBeforeTabChangedListener(new MIATabHost.OnBeforeTabChangedListener() {
			
			@Override
			public void onBeforeTabChanged(final int index) {
				Debug.log("# CALLED onBeforeTabChanged ON TAB INDEX " + index);
				
				ConcurrentHashMap<String, String> controller = NavigationFactory.
																getInstance().
																getTabBarControllerByIndex(index);
				Intent intent = NavigationFactory.
								getInstance().
								createIntent(AppTabBarActivity.this, controller);
				
				String[] permissions = NavigationFactory.
									getInstance().
									getPermissionsFromObject(intent);
				
				if(permissions == null || permissions.length == 0) {
					Debug.log("# NO PERMISSIONS REQUIRED ON THIS TABBAR CONTROLLER");
					tabHost.setCurrentTabForced(index);
				}else{
					for(String perm : permissions)
						Debug.log("# PERMISSION ON TABBAR : " + perm);
					
					try {
						PermissionManager.getInstance().buildRequest(getActivity(), permissions, 
								new ResponseCallback() {

									@Override
									public void onResponseReady(ArrayList<String> groupsRequested, 
																ArrayList<Permission> granted, 
																ArrayList<Permission> denied) {
										Debug.log("# TAB PERMISSION ANSWERED : REQUESTED : " + groupsRequested.size());
										Debug.log("# TAB PERMISSION ANSWERED : GRANTED : " + granted.size());
										Debug.log("# TAB PERMISSION ANSWERED : DENIED : " + denied.size());
										
										if (granted.size() > 0 || granted.size() == denied.size() 
												|| groupsRequested.contains(Manifest.permission_group.LOCATION))
											tabHost.setCurrentTabForced(index);
									}
						});
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		});

	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		// onLoad is set while messages are processed, so a nested call to onNewIntent during
		// action execution is ignored.
		if(!onLoad){
			onLoad = true;
			String data_s = "";
			Parcelable[] data = intent.getParcelableArrayExtra(
					NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
					NdefRecord [] recs = ((NdefMessage)data[i]).getRecords();
					for (int j = 0; j < recs.length; j++) {
						// data_s is reset for each record, so a record that is not text leaves it
						// empty. Gson then returns null for the empty input, and the record is
						// skipped.
						data_s = "";
						if (recs[j].getTnf() == NdefRecord.TNF_WELL_KNOWN &&
								Arrays.equals(recs[j].getType(), 
										NdefRecord.RTD_TEXT)) {

							byte[] rec_id = recs[j].getId();
							String id = new String(rec_id);
							
							byte[] payload = recs[j].getPayload();
							// Follows the NFC text record layout. In the status byte, bit 7 (octal
							// 0200) selects UTF-16 over UTF-8, and the low six bits (octal 0077)
							// give the language code length. A status byte of 2 means UTF-8 with a
							// two-character code, so the text starts at index 3.
							String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
							int langCodeLen = payload[0] & 0077;

							try {
								data_s = new String(payload, langCodeLen + 1,
										payload.length - langCodeLen - 1, textEncoding);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						
						if (data_s != null && data_s.length() > 0) {
							data_s = data_s.trim();
						}
						Gson g = new Gson();
						HashMap<String, Object> json = null;
						try {
							json = g.fromJson(data_s, HashMap.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// no usable text payload, nothing to execute
						if (json == null) {
							continue;
						}
						
						// Each parsed action gets a schedule whose repeat_rule has type "s" and
						// value "0", and an app policy whose app_rule holds the user id from the
						// resource descriptor. Both are added to the JSON before it is executed.
						TreeMap<String, Object> schedule = new TreeMap<String, Object>();
						TreeMap<String, Object> repeat_rule = new TreeMap<String, Object>();
						repeat_rule.put("type", "s");
						repeat_rule.put("value", "0");
						schedule.put("repeat_rule", repeat_rule);
						
						TreeMap<String, Object> app_policy = new TreeMap<String, Object>();
						TreeMap<String, Object> app_rule_id = new TreeMap<String, Object>();
						app_rule_id.put("app_id", MainApplication.getResourceDescriptor().getUser_id());
						app_policy.put("app_rule", app_rule_id);
						
						json.put(ActionExecutionPolicy.SCHEDULE_NAME, schedule);
						json.put(ActionExecutionPolicy.APP_POLICY_NAME, app_policy);
						
						ActionDataManager.executeAction(this, json);
					}
				}
			}
			onLoad = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Always puts a fixed key and value into the saved state before the superclass saves its
	    // own.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Debug.log("# ON SERVICE CONNECTED");
		// Only the service's local binder is accepted. Any other binder leaves uiservice and
		// uiServiceBounded unchanged.
		if (service instanceof UIService.LocalUIServiceBinder) {
			UIService.LocalUIServiceBinder binder = (UIService.LocalUIServiceBinder) service;
			uiservice = binder.getService();
			uiServiceBounded = true;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Debug.log("# ON SERVICE DISCONNECTED");
		// Both statics are cleared together, so checkLogin and the push callback stop using the
		// service.
		uiservice = null;
		uiServiceBounded = false;
	}
}
