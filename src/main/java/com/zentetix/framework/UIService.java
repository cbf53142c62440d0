/*
 * Keeps app-wide navigation state in static fields: a stack of registered activities whose top is
 * treated as the visible one, a queue of pending intents from push messages, and a map of
 * activities by class name that can be finished together. The collections are created in onBind,
 * so the service must be bound before activities register or push intents are queued; a later bind
 * replaces them with empty ones. Instance methods start activities and the login screen from the
 * service context. The static helpers show the achievement dialog and open external URLs through
 * the visible activity.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

@SuppressWarnings({"rawtypes", "unused"})
public class UIService extends Service {

    // Activities in registration order; the last one is what getVisibleActivity returns.
    private static Stack<Activity>      history;
    // Pending intents built by addPushToStack and launched by showPushFromStack.
    private static Stack<Intent>        push;
    // Keyed by simple class name, so a second activity of the same class replaces the first entry.
    private static HashMap<String, Activity> levelStack;

	public static Activity activityUnderLogin = null;

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    @Override
    public IBinder onBind(Intent intent) {
        history   = new Stack<Activity>();
        push      = new Stack<Intent>();
        levelStack = new HashMap<>();
        
        return new LocalUIServiceBinder();
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    
    public class LocalUIServiceBinder extends Binder {
        UIService getService() {
            return UIService.this;
        }
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public static boolean showActionDialog(final String message, final String value, final String animation_tmpl, final String ui_tmpl) {
        // Returns false only when no activity is registered. Otherwise the dialog is posted to
        // that activity's UI thread and true is returned before the dialog is built or shown.
        boolean ret;
        final Activity lastActivity = getVisibleActivity();
      
        if (lastActivity == null)
            ret = false;
        else {
        
        	lastActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					   
		            Debug.log("@ GENERATING AN ACHIEVEMENT DIALOG.");
		            
		            AchievementDialog achievementDialog = new AchievementDialog(lastActivity, R.style.Theme_Dialog);
		            achievementDialog.setAnimation_tmpl(animation_tmpl);
		            achievementDialog.setMsg(message);
		            achievementDialog.setUi_tmpl(ui_tmpl);
		            achievementDialog.setVal(value);
		            achievementDialog.show();
					
				}
			});
        	
         
            ret =  true;
        }
        
        return ret;
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public void launchActivity(Intent inte) {
        // setFlags replaces any flags already on the intent. The login check runs after the target
        // is started, so the login screen is launched on top of it.
        inte.setFlags(268435456);
        startActivity(inte);

        if (isLoginNeeded(inte)) 
        {
            launchLoginActivity(false);
        }
    }

    public static Activity getVisibleActivity() {
    	if(history != null && history.size() > 0)
    		return history.get(history.size() - 1);
    	return null;
    }

    public void checkStartLogin()
    {
        // Only the value "yes", in any letter case, enables this check; when it is set and no
        // token is stored, the login screen opens with back disabled.
        String login_at_startup = IPConstants.getKeySafely("app_std_require_login_at_startup");

        if (login_at_startup != null && login_at_startup.compareToIgnoreCase("yes") == 0)
        {
            String token = SessionProvider.sessionManager(this).get(UserData.KEY_TOKEN);

            if (token == null || token.length() == 0)				
                launchLoginActivity(true);
        }
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public static void addPushToStack(Context context, String controller, HashMap<String, String> intentValues) {

        // If the controller name cannot be resolved to a loadable class, nothing is queued.
        Class controllerClass = null;
        
        try{

          String activityPath = ClassUtils.getActivityPath(controller);
        	controllerClass = Class.forName(activityPath);
        }catch(Exception ex){
        	ex.printStackTrace();
        }

        if (controllerClass == null)
            return;

        Intent detail = new Intent(context, controllerClass);
        
        if(detail != null && intentValues != null){
            for(Map.Entry<String, String> entry : intentValues.entrySet())
            {
                Utils.copyBundleValue(entry.getKey(), entry.getValue(), detail);

            }
        }
        
        addPushIntent(detail);
    }

    public void showPushFromStack() {

        // Launches the intents in the order they were queued, oldest first, then empties the
        // queue.
        for (int i = 0; i < push.size(); i++) 
        {
            Intent intent = push.get(i);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchActivity(intent);
        }
        push.clear();
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public void launchLoginIfNeeded(Intent intent) {
        if (isLoginNeeded(intent))
            launchLoginActivity(false);
    }

    public void launchLoginActivity(boolean backDisabled) {

        // Does nothing when a login token already exists.
        if (!SessionProvider.haveLoginToken(this)) 
        {
        	Intent loginIntent =  null;
        	loginIntent = new Intent(getApplicationContext(), (Class<?>) MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
            
        	if (backDisabled) {
                Utils.copyBundleValue("backDisabled", "YES", loginIntent);
            }
        	
            loginIntent.setFlags(335544320);
            Utils.copyBundleValue("closePreviousActivityOnBackPressed", "true", loginIntent);
            this.startActivity(loginIntent);
        }
    }

    public boolean isLoginNeeded(Intent inte) {
        if (inte != null && inte.getExtras() != null) 
        {
            String string = inte.getExtras().getString("has_login");

            // Login is needed only when the intent carries has_login = YES (any letter case) and
            // no login token is stored; an intent without extras never needs it.
            if (string != null && string.compareToIgnoreCase("YES") == 0)				
                if (!SessionProvider.haveLoginToken(this))                        
                    return true;
        }
        return false;
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    public static void registerActivity(Activity activity) 
    {
        if (activity == null)
        {
            return;
        }

        // Splash and sliding navigation activities are never recorded, so getVisibleActivity never
        // returns them. If history has not been created yet, the push below throws and the
        // exception is only printed.
        if (activity.getClass().getSimpleName().equalsIgnoreCase(AppSplashActivity.class.getSimpleName())) {
            return;
        }

        if (activity.getClass().getSimpleName().equalsIgnoreCase(SlidingNavigationActivity.class.getSimpleName())) {
            return;
        }

        try {
            history.push(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addPushIntent(Intent intent) {
        push.push(intent);
    }

    public static void unregisterActivity(Activity activity) {
        // Removes the activity wherever it sits in the stack, not only from the top.
        history.removeElement(activity);
    }

    public static void addActivityToLevelStack(Activity activityName){

        try {
        	levelStack.put(activityName.getClass().getSimpleName(), activityName);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public static void removeActivityToLevelStack(String text){

    	// Takes the simple class name that addActivityToLevelStack uses as the key.
    	levelStack.remove(text);

    }

    public static void clearLevelStack(){
    	
    	if(levelStack != null && levelStack.size() > 0)
    	{
    		// Finishes every stored activity, then empties the map.
    		Iterator iterator = levelStack.entrySet().iterator();
    		
    		while(iterator.hasNext()){
    			
    			Map.Entry<String, Activity> item = (Map.Entry<String, Activity>) iterator.next();
    			Activity activity = item.getValue();
    			activity.finish();

    		}

    		levelStack.clear();
    	}

    }


    public static boolean launchExternalUrlFromService(HashMap<String, Object> action){
        boolean ret = false;

        String url = "";
        // Reads args.target_url; a missing args map leaves the URL empty and the result false.
        try {
            LinkedTreeMap args = (LinkedTreeMap) action.get("args");
            url = (String) args.get("target_url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("ExternalUrl : " + url);

        if (url == null || url.length() == 0)
            ret = false;
        else{
        	// The URL opens through the visible activity as an ACTION_VIEW intent; when no
        	// activity is registered, nothing opens and false is returned.
        	Activity visibleActivity= UIService.getVisibleActivity();
            
        	if (visibleActivity != null)
            {
                Intent inte= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                inte.setFlags(268435456);
                visibleActivity.startActivity(inte);

                ret = true;
            }
        }

        return ret;
    }
}
