package com.zentetix.framework;

import android.content.Context;

import com.zentetix.framework.services.MIAServiceLocator;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Startup task: loads the app configuration and settings on a background thread and notifies the listeners.
 */
public class SettingsTaskLoader extends BaseAsyncTask {
	private OnSettingsListener onSettingsListener;
	private Context context;
	private SettingsTaskLoaderCallbacks settingsTaskLoaderCallbacks;

	public interface OnSettingsListener {
		void onResourcesDescriptorLoaded();
		void onSettingsLoadinComplete();
		void onError();		
	}

	/**
	 * @param onBaseAsyncTaskListener
	 *            - listener passed to the base task
	 * @param onSettingsListener 
	 * @param settingsTaskLoaderCallbacks 
	 */
	public SettingsTaskLoader(final Context mContext, final OnBaseAsyncTaskListener onBaseAsyncTaskListener,
							OnSettingsListener onSettingsListener, 
							SettingsTaskLoaderCallbacks settingsTaskLoaderCallbacks
						) {
		super(onBaseAsyncTaskListener);
		// The application context is kept so the task holds no Activity after that Activity is
		// destroyed.
		context = mContext.getApplicationContext();
		this.onSettingsListener = onSettingsListener;
		this.settingsTaskLoaderCallbacks = settingsTaskLoaderCallbacks;
	}

	@Override
	protected Void doInBackground(final Void... params) {
			// Parse the app configuration
	        ConfigurationParser confParser = new ConfigurationParser(context);
	        // Everything below depends on this descriptor; a null one sends the task straight to
	        // the error branch.
	        ResourceDescriptor resourceDescriptor = confParser.getResourceDescriptor();
	        
	        if (resourceDescriptor != null) {
	        	// enable crash report in debug mode
        		if (resourceDescriptor.isInDebug_mode()) {
        			MainApplication.ableCrashReport();
        		}
        					
	        	// Create the SettingsManager singleton
	        	SettingsManager.createInstance(context);
	            // Settings manager is an object that could be used anywhere to retrieve current stored settings.
	            SettingsManager settingsManager = SettingsManager.getInstance();
	            
	            // fill static variables with current values
	            MainApplication.setResourceDescriptor(resourceDescriptor);		        	
	            // Keep this call, which passes the user id, ahead of the no-argument getter and
	            // initialize() below.
	            MIAServiceLocator.getInstance(context).
	                           getMIAOfflineCacheService(MainApplication.getResourceDescriptor().getUser_id());
	            MIAServiceLocator.getInstance(context).getMIAOfflineCacheService().initialize();
	            
	            // Listener callbacks in this method run on the background thread, not the UI
	            // thread.
	            if(onSettingsListener != null){
	            	onSettingsListener.onResourcesDescriptorLoaded();
	            }
	            
	            DbManager.getInstance(context).checkDBFiles();
	            FontManager.getInstance(context).checkLocalFont();
	            
	            // On first run, store the cached settings.
				if (!SettingsManager.getInstance().getFirstLastUpdate()) {
					// The flag is set first, so this block runs only while getFirstLastUpdate() is
					// false.
					SettingsManager.getInstance().setFirstLastUpdate(true);

					ArrayList<Hashtable<String, String>> sett_app = CacheManager
							.getSettings();
					SettingsManager.getInstance().saveAllSettings(sett_app);
					IPConstants.app_settings = SettingsManager.getInstance()
							.getAllSavedSettings();
				}
				
				// Reading all app static settings, if empty.
				if(IPConstants.app_settings == null || IPConstants.app_settings.size() == 0){					
					// Fallback for runs where the first-run block was skipped or left app_settings
					// empty.
					IPConstants.app_settings = settingsManager.getAllSavedSettings();
				}
				
				String density_param = Utils.getDensityName(context);
				int versionCode = Utils.getVersionCode(context);

				String url = UrlsFactory.getSettingsUpdateUrl(
						resourceDescriptor.getUser_id(), settingsManager.getLastUpdate(), density_param, String.valueOf(versionCode));
				Debug.log("# INITIAL PAYLOAD : "+url);
				// Loads the settings from the given url.
				SettingsLoader settingsLoader = new SettingsLoader(context, url);

				// On false, the saved settings stay as they were and no zips are downloaded, but
				// the steps below still run and onSettingsLoadinComplete still fires.
				boolean isCorrectData = settingsLoader.updateSettings();

				if (isCorrectData) {
					// Fill current settings...
					IPConstants.app_settings = settingsManager
							.getAllSavedSettings();

					// delete settings that are no longer used.
					settingsManager.removeDeletedSettings(IPConstants.app_settings_deleted);
					
					// Download and unpack the image pack and the fonts
					String url_img = settingsManager.getImagePackUrl();
					
		            ZipManager downloader = new ZipManager();
		            
		            // Image pack first, then fonts; both are downloaded only when the update
		            // returned correct data.
		            downloader.downloadAndUnpackZIP(url_img, PathManager.getInstance(context).getImgDir());	
		            downloader.downloadAndUnpackZIP(UrlsFactory.getFontsUrl(), PathManager.getInstance(context).getFontsDir());			
				}
				
	            // fill static variables with current values for iBeacons Settings
	            if (IPConstants.ibeacons_settings == null || IPConstants.ibeacons_settings.length == 0) {
	            	// Beacon settings are read only when none are loaded yet, so values loaded
	            	// earlier are kept.
	            	IPConstants.ibeacons_settings = SettingsManager.getInstance().getBeaconsSettings();
	            }

			    // Navigation is prepared after all settings are in place and before the completion
			    // callback.
			    NavigationFactory.getInstance().prepare(context);

				if(onSettingsListener != null){
	            	onSettingsListener.onSettingsLoadinComplete();
	            }
	        } else {
	        	// Error path: the listener gets onError, a stack trace is logged and the task
	        	// ends. onPostExecute still runs afterwards.
	        	if(onSettingsListener != null){
	            	onSettingsListener.onError();
	            }
				try {
					throw new Exception("App configuration not found or empty file");
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				return null;
	        }
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Fired on success and on error alike; a null callbacks object is allowed.
		if(settingsTaskLoaderCallbacks != null){
			settingsTaskLoaderCallbacks.onSettingsTaskLoaded();
		}
	}
}
