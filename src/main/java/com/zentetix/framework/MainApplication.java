/*
 * An Application subclass that sets up the framework singletons at start, exposes itself and a
 * ResourceDescriptor statically, and rebuilds the beacon Space on demand. On terminate, on low
 * memory and on every trim-memory callback it resets the stored menu position and finalizes the
 * offline cache service.
 */
package com.zentetix.framework;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.zentetix.framework.beacons.Space;
import com.zentetix.framework.beacons.Transition;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.services.MIAServiceLocator;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mailTo = "support@reports.example" )
public class MainApplication extends MultiDexApplication {

	private static Space space;
	
	/**
	 * Replaces any existing Space with a new one built from the settings, carrying a copy of the
	 * old one's active regions over through a Transition before destroying it. It needs onCreate
	 * to have run, since it reads the application context through getInstance.
	 */
	public static void startBeaconManager() {
		Transition transition = new Transition(null);
		
		if(space != null) {
			transition.setActiveRegions((ArrayList)space.getActiveRegions().clone());
			space.destroy();
		}
		
		Context context = MainApplication.getInstance().getApplicationContext();
		space = Space.createFromMap( context, IPConstants.ibeacons_settings, transition.getActiveRegions() );
	}
	
	private static MainApplication instance;
	private static ResourceDescriptor resourceDescriptor;

	@Override
	public void onCreate() {
		super.onCreate();
		// These singletons are set up before instance is assigned, so getInstance still returns
		// null during these calls.
		MIAClassFactory.initialize(this.getApplicationContext());
		Logger.initialize(this.getApplicationContext());
		PermissionManager.setInstance(new PermissionManager());
		NavigationFactory.setInstance(new NavigationFactory());
		// The stored menu position is reset to 0 on every start.
		AppPreference.getInstance(this).putInt("menu_last_pos", 0);
		
		instance = this;
		resourceDescriptor = new ResourceDescriptor();
		
		
	}

	@Override
	public void onTerminate() {
		Debug.log("# MainApplication.onTerminate()");

		finalizeAll();
		
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Debug.log("# MainApplication.onLowMemory()");

		finalizeAll();
		
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Debug.log("# MainApplication.onTrimMemory(" + level + ")");

		// This runs at every trim level, so any memory pressure resets the menu position and
		// finalizes the cache.
		finalizeAll();
		
		super.onTrimMemory(level);
	}
	
	public static MainApplication getInstance() {
		return instance;
	}

	public static ResourceDescriptor getResourceDescriptor() {
		return resourceDescriptor;
	}

	public static void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
		MainApplication.resourceDescriptor = resourceDescriptor;
	}
	
	/**
	 * This must run after onCreate, because it passes the static instance.
	 */
	public static void ableCrashReport() {
		ACRA.init(instance);
	}
	
	private void finalizeAll() {
		finalizePreferences();
		finalizeCache();
	}
	
	private void finalizePreferences() {
		AppPreference.getInstance(this).putInt("menu_last_pos", 0);
	}
	
	private void finalizeCache() {
		// release the offline cache service
		try {
			MIAServiceLocator.getInstance(this).getMIAOfflineCacheService().finalizeService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
