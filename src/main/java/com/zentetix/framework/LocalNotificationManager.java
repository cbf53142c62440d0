/*
 * Turns an action map into a system notification that reopens the app at a given controller.
 * showNotification runs only while some activity is visible. It pulls the controller class, action
 * id, title and body out of the map's "args" entry and hands them to generateNotification. That
 * method fills in defaults, finishes the current root navigation activity and posts a notification
 * whose tap starts the splash activity with the controller and id as extras. getIconRes supplies
 * the small icon.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.NotificationCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class LocalNotificationManager {

    @SuppressWarnings("unchecked")
    public static boolean showNotification(HashMap<String, Object> action) {
        Activity activity = UIService.getVisibleActivity();
        if(activity == null) {
            return false;
        }else{
            String targetControllerName = "";
            Object controllerObj;
            LinkedTreeMap<String, Object> argsObj = new LinkedTreeMap<String, Object>();
            try {
                // An "args" value of another type throws ClassCastException here, which ends the
                // call with false.
                argsObj = (LinkedTreeMap<String, Object>) action.get("args");
            }catch (Exception e){
                return false;
            }
            try {
                // A missing or non-string controller leaves the target name empty, and the
                // notification then opens the splash activity with an empty "c" extra.
                controllerObj = argsObj.get("controller_class");
                targetControllerName = (String) controllerObj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String id = "";
            if(argsObj!=null){
                Object id_obj = argsObj.get("action_id");
                id = (String) id_obj;
            }

            // Show the notification.
            String title;
            String description;
            try{
                title = (String) argsObj.get("alert_title");
                description = (String) argsObj.get("alert_body");
            }catch (Exception e){
                return false;
            }
            // A missing or empty title falls back to the app name, and a null body becomes empty
            // text in generateNotification.
            if (title == null || title.length() == 0) title = MainApplication.getResourceDescriptor().getApp_name();
            generateNotification(activity, targetControllerName, id, title, description);
            return true;
        }
    }

    private static void generateNotification(Activity context, String activityToLaunch, String id, String title, String description) {
        if (context != null) {
            long when = System.currentTimeMillis();
            // These defaults keep the extras and ids non-null. A missing or empty action id
            // becomes "0", so all such notifications share one notification id and replace each
            // other.
            if (activityToLaunch == null) activityToLaunch = "";
            if (id == null || id.length() == 0) id = "0";
            if(title == null)title = "";
            if(description == null)description = "";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Finish current menu home activity but we need to know if it is a menu or tabbar
            if(NavigationHelper.isMenuNavigation() && SlidingNavigationActivity.getMenuActivity() != null){
                SlidingNavigationActivity.getMenuActivity().finish();
            }
			else if(NavigationHelper.isDashBoardNavigation() && DashBoardActivity.getDashBoardActivity() != null){
					DashBoardActivity.getDashBoardActivity().finish();
			}
			else if(NavigationHelper.isTabBarNavigation() && AppTabBarActivity.getAppTabBarActivity() != null){
				AppTabBarActivity.getAppTabBarActivity().finish();
			}
            Debug.log("@ BEACONS : activityToLaunch : "+activityToLaunch);
            Debug.log("@ BEACONS : id : "+id);
            Intent notificationIntent = new Intent(context, AppSplashActivity.class);
            // The splash activity reads the target controller from "c" and the action id from
            // "id". Each notification id has its own pending intent, which carries the latest extras.
            Utils.copyBundleValue("c",activityToLaunch,notificationIntent);
            Utils.copyBundleValue("id",id,notificationIntent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, Utils.transformStringId(id), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel removes the notification once tapped. Sound and vibration use the device
            // defaults, and the LED blinks green for 500 ms on and 500 ms off.
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(getIconRes(context))
                    .setContentTitle(title)
                    .setContentText(description)
                    .setWhen(when)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setLights(Color.GREEN, 500, 500)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            // Posting under the id derived from the action id replaces an earlier notification for
            // the same action instead of adding a second one.
            notificationManager.notify(Utils.transformStringId(id), notification);
        }
    }

    private static int getIconRes(Context context){
        // The generated resource constant is tried first, and the lookup by name below runs only
        // if it is zero.
        int icon = R.drawable.ic_launcher;
        Debug.log("@ BEACONS getIconRes : "+icon);
        if(icon == 0 && context != null){
            // getIdentifier returns 0 when the app package has no drawable named ic_launcher.
            icon = context.getApplicationContext().getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
            Debug.log("@ BEACONS getIconRes FOUND IN RESOURCES: "+icon);
        }
        return icon;
    }
}
