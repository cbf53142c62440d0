package com.zentetix.framework;

/**
 * Decides which Activity Class is used for the Login. Override the method to customize for your APP.
 */
public class LoginRouter {

	/**
	 * Choose here what Activity Class needs to be used for the Login.
	 * Default is returning EdilabLoginActivity if {@link SettingsManager#hasEdilab()} is true, 
	 * In4YouLoginActivity if {@link SettingsManager#hasInForYou()} is true, otherwise In4YouLoginActivity.
	 * @return Class<?>
	 */
	public Class<?> getLoginClass(){
		
		Class<?> activityName;
		
		// When both flags are set, Edilab takes priority. Every other case falls back to
		// In4YouLoginActivity.
		if(SettingsManager.getInstance().hasEdilab()){
			activityName=EdilabLoginActivity.class;
		}else if(SettingsManager.getInstance().hasInForYou()){
			activityName=In4YouLoginActivity.class;
		}else{
			activityName=In4YouLoginActivity.class;
		}
		
		return activityName;
	}
	
}
