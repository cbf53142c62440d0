/*
 * Handles push registration and incoming push messages: registration tokens are saved and
 * reported, and each message becomes either an achievement dialog or a system notification.
 * onMessage hands the intent to prepareNotification, which logs its extras and then either parses
 * the JSON "args" extra into an achievement dialog or, after a duplicate check through PushHistory
 * and a settings check in checkDb, builds a notification that opens AppSplashActivity. When
 * settings are not loaded, checkDb keeps the intent in lastNotification and runs
 * SettingsTaskLoader, whose completion callback sends it through prepareNotification again. Static
 * fields cache the configuration, icon id, context and random generator across calls.
 */
package com.zentetix.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Receives GCM push messages and shows either a notification or an achievement dialog.
 */
public class GCMIntentService extends GCMBaseIntentService implements IPush, BaseAsyncTask.OnBaseAsyncTaskListener, SettingsTaskLoader.OnSettingsListener {
	/**
	 * Cached drawable id for the notification icon; 0 means it has not been resolved yet, see
	 * getIconRes.
	 */
	private static int notificationIconRes=0;
	/**
	 * Created on first use in generateNotification and set back to null together with
	 * resourceDescriptor if loading fails, so the next notification tries again.
	 */
	private static ConfigurationParser confParser;
	private static ResourceDescriptor resourceDescriptor;
	private SQLiteHelper mDatabaseHelper;
	/**
	 * Set by the constructor to the newest instance and read by getIconRes, the duplicate check
	 * and the achievement dialog code.
	 */
	private static Context context;
	/**
	 * Intent held while settings load so onSettingsLoadinComplete can process it again; cleared
	 * afterwards.
	 */
	private Intent lastNotification;
	/**
	 * Source of the notification ids and PendingIntent request codes.
	 */
	private static Random random;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		Debug.log("@ NEW GCMIntentService()");
		// These static fields are overwritten each time a new instance is created.
		GCMIntentService.context =this;
		GCMIntentService.random = new Random();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Debug.log("@ PUSH onRegistered : "+registrationId);
		// The token is kept under "dtoken" before it is sent along with the user id.
		AppPreference.getInstance(context).putString("dtoken", registrationId);
		Utils.register(context, IPConstants.getKeySafely("userid"), registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Debug.log("@ PUSH onUnregistered : "+registrationId);
		Utils.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Debug.log("@ PUSH onMessage : "+intent);
		prepareNotification(intent);
	}

	/**
	 * Chooses how one push is handled; a null intent is only logged.
	 */
	private void prepareNotification(Intent intent) {
		Debug.log("@ PUSH prepareNotification");
		if (intent==null) {
			try {
				throw new Exception("@ Intent null in prepareNotification");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
			String message = "";
			// Without an "alert" extra the message stays empty.
			if (Utils.hasBundleValue(intent, "alert")) message = Utils.getBundleValue(intent, "alert").toString();
			Debug.log("@ PUSH MESSAGE RECEIVED : "+message);
			HashMap<String, Object> values = Utils.getBundleValues(intent);
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Debug.log("@ PUSH PARAMETER RECEIVED : {" + entry.getKey() + "=" + entry.getValue().toString() + "}");
			}
			/* If the notification has the args, it's related to the achievement system and bypasses the
			 * duplicate checking.
			 */
			String jsonArgs = null;
			// Any exception while reading "args" leaves jsonArgs null, which selects the
			// plain-notification path.
			try {
				jsonArgs = Utils.getBundleValue(intent, "args").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The duplicate check runs only for messages without args; PushHistory judges from
			// collapse_key, i, id and from whether this message is new.
			if ((jsonArgs==null || jsonArgs.length()==0) && !(new PushHistory(context).isANewNotification( values.get("collapse_key"), values.get("i"), values.get("id"), values.get("from") ))) {
				Debug.log("@ THIS NOTIFICATION WILL BE THROWN INTO THE DEEP OBLIVION. THERE'S NO MERCY FOR DUPLICATE NOTIFICATIONS.");
			} else {
				if (jsonArgs!=null && jsonArgs.length()>0) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> argsmap = new Gson().fromJson(jsonArgs, HashMap.class);
					if (argsmap!=null && argsmap.size()>0) {
						// Each field keeps an empty string when its key is absent or holds another
						// type.
						String value="", message_="", ui_tmpl="", animation_tmpl="";
						if (argsmap.get("message") instanceof String) message_=(String)argsmap.get("message");
						if (argsmap.get("value") instanceof String) value=(String)argsmap.get("value");
						if (argsmap.get("value") instanceof Integer) value=String.valueOf((Integer)argsmap.get("value"));
						// Whole numbers print without a fraction: 5.0 becomes "5", while 2.5 stays
						// "2.5".
						if (argsmap.get("value") instanceof Double) { Double d=(Double)argsmap.get("value"); value = (d==(double)d.longValue()) ? String.valueOf(d.longValue()) : String.valueOf(d); }
						if (argsmap.get("ui_tmpl") instanceof String) ui_tmpl=(String)argsmap.get("ui_tmpl");
						if (argsmap.get("animation_tmpl") instanceof String) animation_tmpl=(String)argsmap.get("animation_tmpl");
						generateAchivementDialog(message_, ui_tmpl, value, animation_tmpl);
					}
				} else if (checkDb(context, intent)) generateNotification(context, intent);
			}
		}
	}

	/**
	 * Shows at most one achievement dialog at a time, guarded by a flag kept in ObjectStore.
	 */
	private void generateAchivementDialog(String message, String ui_tmpl, String value, String animation_tmpl) {
		Debug.log( "@ PUSH generateAchivementDialog : "+ message+",\n" + ui_tmpl+",\n" + value+",\n" + animation_tmpl );
		ObjectStore store = new ObjectStore(context);
		// The flag is set before the dialog is shown, and this method never clears it, so later
		// calls show nothing while it stays true.
		if (!store.contains("achievement_dialog_on") || !store.get("achievement_dialog_on", Boolean.class)) {
			store.store("achievement_dialog_on", true);
	    	UIService.showActionDialog(message, value, null, ui_tmpl);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Debug.log("@ PUSH onDeletedMessages : "+total);
	}

	@Override
	public void onError(Context context, String errorId) {
		Debug.log("@ PUSH onError : "+errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Debug.log("@ PUSH onRecoverableError : "+errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Static, so it works only from the static context, random generator and configuration caches,
	 * not from instance state.
	 */
	private static void generateNotification(Context context, Intent intent) {
		Debug.log("@ PUSH generateNotification");
		HashMap<String, Object> values = Utils.getBundleValues(intent);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Debug.log("@ PUSH generateNotification ARG : {" + entry.getKey() + "=" + entry.getValue().toString() + "}");
		}
		String title="", message="", section="", section_uniqueid="", section_type="", sound="";
		try {
			// The parser and descriptor are built once and reused by later notifications.
			if (confParser==null) confParser = new ConfigurationParser(context);
			if (resourceDescriptor==null) resourceDescriptor = confParser.getResourceDescriptor();
		} catch (Exception e) {
			e.printStackTrace();
			confParser=null; resourceDescriptor=null;
		}
        // If the descriptor is null this call throws and the title stays empty.
        try {
        	title = resourceDescriptor.getApp_name();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Each extra is read in its own try, so one missing value leaves only that field empty.
        try {
            message = Utils.getBundleValue(intent, "alert").toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
            section = Utils.getBundleValue(intent, "c").toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
        	section_uniqueid = Utils.getBundleValue(intent, "id").toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
        	section_type = Utils.getBundleValue(intent, "ctrl").toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
        	sound = Utils.getBundleValue(intent, "sound")!=null ? Utils.getBundleValue(intent, "sound").toString() : "";
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
        	// Strips the file extension so the name can match a raw resource: "chime.mp3" becomes
        	// "chime", and "a.b.c" becomes "a".
        	String[] parts = sound.split("\\.");
        	if (parts!=null && parts.length>1) {
        		sound = parts[0];
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (message==null || message.length()==0) message="";
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(GCMIntentService.getIconRes(), message, when);
		try {
			Intent notificationIntent = new Intent(context, AppSplashActivity.class);
			notificationIntent.putExtra("c", section);
			notificationIntent.putExtra("id", section_uniqueid);
			notificationIntent.putExtra("ctrl", section_type);
			// One random int serves as both request code and notification id, so each push gets
			// its own PendingIntent and its own notification instead of replacing an earlier one,
			// unless two draws happen to collide.
			int smaphoer = random.nextInt();
			// Before API level 11 the stack is cleared down to an existing splash activity; from
			// 11 on the activity starts in a fresh task.
			notificationIntent.setFlags(Utils.getAPILevel()<11 ? (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP) : (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	        PendingIntent contentIntent = PendingIntent.getActivity(context, smaphoer, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        if (Utils.getAPILevel()<11) {
				notification = new NotificationCompat.Builder(context).setContentIntent(contentIntent).setSmallIcon(GCMIntentService.getIconRes()).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
				// getIdentifier returns 0 when no raw resource has this name, which includes an
				// empty sound.
				int nid = context.getApplicationContext().getResources().getIdentifier(sound, "raw", context.getPackageName());
				if (nid!=0) {
					notification.sound = PathManager.getInstance(context).getRawUri(nid);
				}
				mNotificationManager.notify(smaphoer, notification);
	        } else {
	    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
	    		Notification n = b.setContentIntent(contentIntent).setSmallIcon(GCMIntentService.getIconRes()).setTicker(title).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(message).build();
				int nid = context.getApplicationContext().getResources().getIdentifier(sound, "raw", context.getPackageName());
				if (nid!=0) {
					n.sound = PathManager.getInstance(context).getRawUri(nid);
				} else {
					n.defaults |= Notification.DEFAULT_SOUND;
				}
				mNotificationManager.notify(smaphoer, n);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when IPConstants.app_settings is non-empty after an optional load attempt,
	 * and records the version code in that case.
	 */
	private boolean checkDb(Context context, Intent intent) {
		Debug.log("@ PUSH checkDb");
        // Settings missing: remember the intent and start the loader, which reports back through
        // onSettingsLoadinComplete.
        if (IPConstants.app_settings==null || IPConstants.app_settings.size()==0) {
			lastNotification = intent;
			mDatabaseHelper = AppSettingsLoader.getAppLife(context);
			SettingsTaskLoader mloader = new SettingsTaskLoader(this, this, this, null);
			mloader.run();
        }
		if (mDatabaseHelper==null) mDatabaseHelper = SQLiteHelper.getInstance(context);
		int dversion = Utils.getVersionCode(context);
		// Still no settings, so no notification is built from this call.
		if (IPConstants.app_settings==null || IPConstants.app_settings.size()==0) {
			try {
				throw new Exception("@ Settings null or empty");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			AppPreference.getInstance(context).putInt("dbversion", dversion);
			return true;
		}
	}

	private static int getIconRes() {
		Debug.log("@ PUSH getIconRes : "+ GCMIntentService.notificationIconRes);
		// Resolved once from the name ic_launcher; if no such drawable exists the id stays 0 and
		// the lookup is repeated on the next call.
		if (GCMIntentService.notificationIconRes==0 && context!=null) {
			GCMIntentService.notificationIconRes = GCMIntentService.context.getApplicationContext().getResources().getIdentifier("ic_launcher", "drawable", GCMIntentService.context.getPackageName());
			Debug.log("@ PUSH getIconRes FOUND IN RESOURCES: "+ GCMIntentService.notificationIconRes);
		}
		return GCMIntentService.notificationIconRes;
	}

	@Override
	public void onPreExecute() {
		Debug.log("@ PUSH onPreExecute");
	}

	@Override
	public void onPostExecute() {
		Debug.log("@ PUSH onPostExecute");
	}

	@Override
	public void onSettingsLoadinComplete() {
		Debug.log("@ PUSH onSettingsLoadinComplete");
		// Replays the intent that checkDb saved before starting the loader, then clears it.
		prepareNotification(lastNotification);
		lastNotification=null;
	}

	@Override
	public void onResourcesDescriptorLoaded() {
		Debug.log("@ PUSH onResourcesDescriptorLoaded");
	}

	@Override
	public void onError() {
		Debug.log("@ PUSH onError");	
	}
}
