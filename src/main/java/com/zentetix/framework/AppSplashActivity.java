/*
 * Splash screen that closes any navigation root still open, colours its loading box from the
 * resource descriptor and picks a splash background by display ratio. It then runs a
 * SettingsTaskLoader whose callback routes to smart clip, a BLE notice or the configured
 * navigation activity. The loader's listener callbacks show and hide the loading box, and its
 * settings-complete callback calls setBackground again. The navigation path copies the push extras
 * "c", "ctrl" and "id" from the launch intent into the new intent and onto the UI stack. Both
 * launch paths act only while uiServiceBounded from the base class is true; otherwise the splash
 * stays open.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Serves as both loader listeners: onCreate passes itself to SettingsTaskLoader as context and
 * listeners, so the loader's progress and completion arrive back here.
 */
public class AppSplashActivity extends UIServiceBaseActivity implements BaseAsyncTask.OnBaseAsyncTaskListener, SettingsTaskLoader.OnSettingsListener{

	/**
	 * Filled by setBackground only while it has no drawable, so once an image is set, later
	 * setBackground calls change nothing.
	 */
	private MemCacheableImageView bgContainer;
	
	private LinearLayout loadingBox;
	private ProgressBar progressBar;
	private TextView loadingLabel;
			
	/**
	 * Bitmap owned by this activity; it is recycled and cleared in onDestroy.
	 */
	private Bitmap background;
	/**
	 * Set in onCreate before setBackground runs; splash bitmaps wider than this are scaled down to
	 * it.
	 */
	private int displayWidth;

	/**
	 * Built fresh in completeLoadMainNavigation; each non-empty section value is copied into the
	 * navigation intent and, when present, pushed onto the UI stack.
	 */
	private HashMap<String,String> pushDetailParams;
	/**
	 * These start empty and are overwritten from the launch intent extras "c", "ctrl" and "id"
	 * when present.
	 */
	private String section_name="";
	private String section_type="";
	private String section_id="";
	Activity instance;


	private Intent navigationIntent = null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only the root activity of the navigation style currently configured is finished; roots
		// of the other styles are left untouched.
		if(NavigationHelper.isMenuNavigation())
		{
			if(SlidingNavigationActivity.getMenuActivity() != null)
				SlidingNavigationActivity.getMenuActivity().finish();
		}
		else if(NavigationHelper.isDashBoardNavigation())
		{
			if(DashBoardActivity.getDashBoardActivity() != null)
				DashBoardActivity.getDashBoardActivity().finish();
		}
		else if(NavigationHelper.isTabBarNavigation())
		{
			if(AppTabBarActivity.getAppTabBarActivity() != null)
				AppTabBarActivity.getAppTabBarActivity().finish();
		}

		loadFacebookHash();
		instance = this;
		setContentView(R.layout.splash_view_layout);
		
		this.displayWidth =  Utils.getDisplayWidth(this);
		
		// Created before the loader runs, because the loader callback reads the beacon settings
		// through SettingsManager.getInstance().
		SettingsManager.createInstance(getApplicationContext());
		
		// Initialize adobe analytics
		Config.setContext(this.getApplicationContext());

		this.bgContainer = (MemCacheableImageView)findViewById(R.id.background_container);

		loadingBox = (LinearLayout)findViewById(R.id.loadingBox);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		loadingLabel = (TextView)findViewById(R.id.loading_label);
		
		ConfigurationParser confParser = new ConfigurationParser(this);
		ResourceDescriptor resourceDescriptor = confParser.getResourceDescriptor();
		
		// Store default values for application id and name in the Object Store if missing
		ObjectStore objectStore = new ObjectStore(this);
		// Descriptor values are stored only when the key is absent, so values already in the store
		// take precedence.
		if(! objectStore.contains("application_name"))
			objectStore.store("application_name", resourceDescriptor.getApp_name());
		if(! objectStore.contains("application_id"))
			objectStore.store("application_id", resourceDescriptor.getUser_id());
		
		int loading_box_bg_color = ColorParser.parseColor(resourceDescriptor.getLoading_box_bg_color(), Color.BLACK);
		int loading_box_loading_color = ColorParser.parseColor(resourceDescriptor.getLoading_box_loading_color(), Color.WHITE);
		int loading_box_text_color = ColorParser.parseColor(resourceDescriptor.getLoading_box_text_color(), Color.WHITE);
		
		// Stays 255 (opaque) when the alpha string is missing or not a number; a value of "0.5"
		// gives 127.5, which the cast below turns into 127.
		float alpha = 255;
	    try {
	       alpha = (Float.parseFloat(resourceDescriptor.getLoading_box_bg_alpha()) * 255);        
	    } catch (Exception e) { }
	    // Keeps the RGB channels of the background colour and replaces only its alpha.
	    int colorWithAlpha = Color.argb ((int)alpha, Color.red (loading_box_bg_color), Color.green (loading_box_bg_color), Color.blue (loading_box_bg_color));

	    loadingBox.setBackgroundColor(colorWithAlpha);
		// SRC_IN paints the spinner's visible pixels in the loading colour while keeping its
		// shape.
		progressBar.getIndeterminateDrawable().setColorFilter(loading_box_loading_color, PorterDuff.Mode.SRC_IN);
		loadingLabel.setTextColor(loading_box_text_color);
		
		// First attempt at the background; onSettingsLoadinComplete calls it again after settings
		// load.
		setBackground();
		
		// This callback picks the next screen. With no app settings it tells that the server
		// could not be reached, and its OK closes the splash. If beacons are configured, the
		// device lacks BLE and the notice was never accepted, the dialog is shown. Otherwise smart
		// clip opens when "app_std_smart_clip_adv" equals "YES" ignoring case, else the main
		// navigation.
		SettingsTaskLoader loader = new SettingsTaskLoader(this, this, this, new SettingsTaskLoaderCallbacks() {

			@Override
			public void onSettingsTaskLoaded() {
				// Beacon monitoring starts whenever beacon settings exist, before any of the
				// routing below.
				if(IPConstants.ibeacons_settings!=null)
				{
					 MainApplication.startBeaconManager();
				}
				if(IPConstants.app_settings!=null)
		        {
					boolean just_ble_shown = AppPreference.getInstance(AppSplashActivity.this).getBoolean("ble_adv_ok");
					// This branch reads beacon settings from SettingsManager, while the check
					// above reads IPConstants.ibeacons_settings.
					if(SettingsManager.getInstance().getBeaconsSettings()==null || SettingsManager.getInstance().getBeaconsSettings().length==0 )
					{
						String has_smartclip = IPConstants.getKeySafely("app_std_smart_clip_adv");
						if(has_smartclip!=null && has_smartclip.compareToIgnoreCase("YES")==0)
						{
							launchSmartClip();
						}
						else
						{
							loadMainNavigation();
						}
					}
					else 
					{
						// The "ble_adv_ok" preference is set only by the dialog's OK button; once
						// set, the dialog is skipped even on devices without BLE.
						if(!just_ble_shown && !haveBLE())
						{
							showBLEDialog();
						}
						else
						{
							String has_smartclip = IPConstants.getKeySafely("app_std_smart_clip_adv");
							if(has_smartclip!=null && has_smartclip.compareToIgnoreCase("YES")==0)
							{
								launchSmartClip();
							}
							else
							{
								loadMainNavigation();
							}
						}
					}
		        }
		        else
		        {
				      // Throwing and catching here only logs a stack trace; execution always
				      // continues to the dialog.
				      try {
				          throw new Exception("Settings null");
				      } catch (Exception e2) {
				          e2.printStackTrace();
				      }
				      // Not cancelable, so OK is the only way out and it finishes the splash.
				      new AlertDialog.Builder(AppSplashActivity.this).setTitle(R.string.std_error_title)
				      .setMessage(R.string.std_error_connection_message).setCancelable(false)
				      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
				              finish();
				          }
				      }).show();
		        }
			}
		
		});

		loader.run();
		// Zero animation ids suppress the transition animation.
		overridePendingTransition(0, 0);

	}
	
    @Override
    protected void onResume() {
      super.onResume();

      // Lifecycle collection starts on resume and pauses on pause, so the two calls stay paired
      // with the activity state.
      Config.collectLifecycleData(this);
    }
    
    @Override
    protected void onPause() {
      super.onPause();

      Config.pauseCollectingLifecycleData();
    }
	
	private void setBackground(){
		
		
		// Skips all decoding when an image is already shown, which makes the second call from
		// onSettingsLoadinComplete harmless.
		if(bgContainer.getDrawable() == null){
			AssetManager assets = this.getAssets();
			
			background = null;
			// ottengo le dimensioni del display corrente
			int w = this.getResources().getDisplayMetrics().widthPixels;
		    int h = this.getResources().getDisplayMetrics().heightPixels;

		    // ottengo il rapporto tra larghezza ed altezza
		    int r = gcd(w,h);
		    
		    String s = (w/r)+":"+(h/r);
		    
		  //checking the resolution
			double displayRatio =  Utils.getDisplayRatio(this);
	
			InputStream background_is = null;
			// Ratio bands are [1.3, 1.5) for splash_4, [1.5, 1.7] for splash_5 and (1.7, 1.9] for
			// splash_16. A ratio outside every band leaves background null, so the ImageManager
			// fallback below is used.
			if(displayRatio>=1.3f && displayRatio < 1.5f)
			{
				try {
					background_is = assets.open("splash/splash_4.png");
					background = BitmapFactory.decodeStream(background_is);
				} catch (Exception e1) {
					e1.printStackTrace();
					
					e1.printStackTrace();
			
				} catch (Error e2) {
					e2.printStackTrace();
				} finally {
					IoUtils.closeStream(background_is);
				}
			}
			
			if(displayRatio>=1.5f && displayRatio <= 1.7f)
			{
				try {
					background_is = assets.open("splash/splash_5.png");
					background = BitmapFactory.decodeStream(background_is);
				} catch (Exception e1) {
					e1.printStackTrace();
					
					e1.printStackTrace();
			
				} catch (Error e2) {
					e2.printStackTrace();
				} finally {
					IoUtils.closeStream(background_is);
				}
			}
			
			if(displayRatio>1.7f && displayRatio <= 1.9f)
			{
				try {
					background_is = assets.open("splash/splash_16.png");
					background = BitmapFactory.decodeStream(background_is);
				} catch (Exception e1) {
					e1.printStackTrace();
					
					e1.printStackTrace();
			
				} catch (Error e2) {
					e2.printStackTrace();
				} finally {
					IoUtils.closeStream(background_is);
				}
			}
			

			if(background!=null)
			{
				int bitmapWith = background.getWidth();
				// Scales down only, keeping the aspect ratio: a 1440x2560 bitmap on a 1080-pixel
				// display gives newHeight = 1080*2560/1440 = 1920. Multiplying before dividing
				// avoids losing precision in integer division.
				if(bitmapWith>displayWidth)
				{
					try {
						int bitmapHeigth = background.getHeight();
						int newHeight = (displayWidth * bitmapHeigth) / bitmapWith;
						background = Bitmap.createScaledBitmap(background, displayWidth, newHeight, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				bgContainer.setImageBitmap(background);
				
				bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				// Fallback image looked up by the key "app_std_splash_bg" when no asset matched or
				// decoding failed.
				background = new ImageManager(this).getImageF("app_std_splash_bg");
				bgContainer.setImageBitmap(background);
				bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
	}
	
	// metodo ricorsivo per il calcolo del "Massimo Comune Divisore" tra due interi
    private int gcd(int p, int q) {
        // Euclid's algorithm: gcd(1080,1920) -> gcd(1920,1080) -> gcd(1080,840) -> gcd(840,240) ->
        // gcd(240,120) -> gcd(120,0) = 120.
        if (q == 0) return p;
        else {
            return gcd(q, p % q);
        }
    }

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(background!=null)
		{
			// Recycling frees the pixel memory at once instead of waiting for garbage collection.
			background.recycle();
		}
		background = null;
		bgContainer.setBackgroundDrawable(null);
	}

	@Override
	public void onPreExecute() {
		// Loader callbacks may come from a worker thread, so view changes are posted to the UI
		// thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingBox.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onPostExecute() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingBox.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}


	private void loadMainNavigation()
	{
		// The location permission group is requested only when beacon settings are non-empty;
		// otherwise navigation proceeds directly.
		if(IPConstants.ibeacons_settings!=null && IPConstants.ibeacons_settings.length>0)
		{
			PermissionManager.getInstance().buildRequest(AppSplashActivity.this, new String[]{"android.permission-group.LOCATION"}, new ResponseCallback() {
				@Override
				public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied)
				{
					// Navigation continues if the location group was among those requested, if at
					// least one permission was granted, or if the granted and denied counts are
					// equal (including both zero). In any other case the splash stays open.
					if(groupsRequested.contains("android.permission-group.LOCATION") || (granted.size()>0 || granted.size()==denied.size()))
					{
						completeLoadMainNavigation();
					}
				}
			});
		}
		else
			completeLoadMainNavigation();
	}

	private void completeLoadMainNavigation()
	{
		// Without a bound UI service the method returns without navigating.
		if(uiServiceBounded)
		{
			String navActivity = NavigationHelper.getNavActivity();
			Set<String> keys = null;
			if(getIntent().getExtras()!=null)
				keys = getIntent().getExtras().keySet();
			if(keys!=null)
			{
				for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();)
				{
					String key = iterator.next();
					getIntent().getExtras().get(key);
				}
			}
			try
			{
				// The activity class is resolved by name; a ClassNotFoundException is caught below
				// and only printed, leaving the splash open.
				navigationIntent = new Intent(AppSplashActivity.this, Class.forName(navActivity));
				pushDetailParams = new HashMap<String, String>();

				// Each extra is read in its own try block; with no extras, getExtras() returns
				// null, the call throws, and the field keeps its earlier value.
				try {
					section_name = getIntent().getExtras().getString("c");
					Debug.log("# printing section_name : "+section_name);
				} catch (Exception e) {
				}

				try {
					section_type = getIntent().getExtras().getString("ctrl");
					Debug.log("# printing section_type : "+section_type);
				} catch (Exception e) {
				}

				try {
					section_id = getIntent().getExtras().getString("id");
					Debug.log("# printing section_id : "+section_id);
				} catch (Exception e) {
				}



				// Each missing value is derived from the other, but only when the source is longer
				// than one character.
				if(section_name == null || section_name.length() < 1){
					if(section_type != null && section_type.length() > 1)
						section_name = ClassUtils.getActivityFromSection(section_type);
				}
				if(section_type == null || section_type.length() < 1){
					if(section_name != null && section_name.length() > 1)
						section_type = ClassUtils.getSectionFromActivity(section_name);
				}

				if(section_name!= null && section_name.length()>0)
					pushDetailParams.put("c",section_name);
				if(section_type != null && section_type.length()>0)
					pushDetailParams.put("ctrl",section_type);
				// The id is copied under three keys: "id", "uniqueid" and "uniqid".
				if(section_id != null && section_id.length()>0){
					pushDetailParams.put("id",section_id);
					pushDetailParams.put("uniqueid",section_id);
					pushDetailParams.put("uniqid",section_id);
				}


				// Copied before "isChild" is added below, so that flag reaches the stack entry but
				// not the intent.
				for (Map.Entry<String, String> entry : pushDetailParams.entrySet()) {
					Utils.copyBundleValue(entry.getKey(), entry.getValue(), navigationIntent);
				}


				Debug.log("# printing values for navigation intent");
				HashMapUtils.printObjectMap(Utils.getBundleValues(navigationIntent));

				startActivity(navigationIntent);
				// Runs right after the navigation activity is started.
				uiservice.checkStartLogin();

				Debug.log("# adding to stack ?");

				// Only a launch that carried push details adds a stack entry; the level stack is
				// cleared in either case.
				if(pushDetailParams.size()>0 && uiServiceBounded && uiservice!=null)
				{
					Debug.log("# adding to stack !!!");
					pushDetailParams.put("isChild", "true");
					UIService.addPushToStack(AppSplashActivity.this, section_name, pushDetailParams);
				}
				else
					Debug.log("# not added to stack : pushDetailParams size ? "+pushDetailParams.size()+", uiServiceBounded ? "+uiServiceBounded+", uiservice null ? "+(uiservice==null));
				UIService.clearLevelStack();
				finish();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private boolean haveBLE()
	{
		// Reports false when the feature query throws.
		boolean haveBLE = false;
		try {

			haveBLE = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return haveBLE;
	}

	private void showBLEDialog()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // Only the positive button is handled: it records the notice as accepted, routes
			    // the same way as the loader callback, then finishes the splash.
			    switch (which){
			    case DialogInterface.BUTTON_POSITIVE:
			    	AppPreference.getInstance(AppSplashActivity.this).putBoolean("ble_adv_ok", true);
					String has_smartclip = IPConstants.getKeySafely("app_std_smart_clip_adv");
					if(has_smartclip!=null && has_smartclip.compareToIgnoreCase("YES")==0)
					{
						launchSmartClip();
					}
					else
					{
						loadMainNavigation();
					}
					finish();
			        break;
			    }
			}
		};
		new AlertDialog.Builder(this).setTitle(this.getApplication().getResources().getString(R.string.no_ble_title))
	    .setMessage(this.getApplication().getResources().getString(R.string.no_ble_message)).setPositiveButton(android.R.string.ok, dialogClickListener)
    .show();
	}

	private void launchSmartClip()
	{
		// Needs the UI service bound; otherwise nothing is launched and the splash stays open. The
		// "parent" extra tells SmartClipActivity it was opened from here.
		if(uiServiceBounded)
		{
			Intent inte = new Intent(AppSplashActivity.this, SmartClipActivity.class);
			inte.putExtra("parent", "splash");
			startActivity(inte);
			finish();

		}
	}

	@Override
	public void onResourcesDescriptorLoaded() {
	
	}


	@Override
	public void onError() {
	
	}

	@Override
	public void onSettingsLoadinComplete() {
		// Re-runs setBackground on the UI thread; it does nothing if an image is already set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setBackground();
			}
		});
	}

	private void loadFacebookHash()
	{
		try{
			// Builds a SHA digest of each signing certificate and logs it Base64-encoded; a lookup
			// or algorithm failure is only printed.
			PackageInfo info=getPackageManager().getPackageInfo(getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Debug.log("# KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
	}
}
