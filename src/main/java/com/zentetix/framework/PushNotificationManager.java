/*
 * Asks the user once whether they want push notifications, stores the answer in app preferences,
 * registers the device with GCM and with the app server, and reports completion through a
 * callback. The constructor builds a broadcast receiver and checks the manifest. register and
 * unregister attach that receiver to an activity for an action built from the package name.
 * requirePermission shows a yes/no dialog only while the per-package "requested" flag is false;
 * either button, or a flag that is already set, leads to registerUser. Each branch of
 * registerUser, the exception path included, sets the "requested" flag, makes a daily-access
 * loyalty call and passes the stored "granted" flag to onRequestDone.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gcm.GCMRegistrar;
import com.zentetix.framework.utils.ApplicationUtils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LoyaltyManager;
import com.zentetix.framework.utils.TaskBuilder;

public class PushNotificationManager {

    /**
     * This activity is the context for preferences, dialogs and GCM calls. The receiver and the
     * dialog listeners also read it, so it must stay usable while a dialog is showing.
     */
    private Activity activity = null;
    private PushNotificationManagerCallback callback = null;

    /**
     * Created once per manager. Pass it to register and to unregister on the same activity.
     * unregisterReceiver throws for a receiver that was never registered, and unregister catches
     * and prints that.
     */
    private BroadcastReceiver broadcastReceiver;

    public PushNotificationManager(Activity activity, PushNotificationManagerCallback callback) {
        super();
        this.activity = activity;
        this.callback = callback;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.log("@ PUSH NOTIFICATION RECEIVED !!!");
                // Reads the "message" string extra set by the sender of the broadcast. The value
                // is only logged.
                String newMessage = intent.getExtras().getString("message");
                Debug.log("@ PUSH NOTIFICATION MESSAGE : " + newMessage);

                // Waking up mobile if it is sleeping
                WakeLocker.acquire(PushNotificationManager.this.activity);

                // Releasing wake lock
                WakeLocker.release();
            }
        };

        // checkManifest throws if the manifest lacks the entries GCM needs, so a misconfigured app
        // fails when the manager is built rather than at registration.
        GCMRegistrar.checkManifest(activity);
    }

    public void requirePermission() {

        // The key is a fixed prefix plus the package name, so each package keeps its own flag.
        // registerUser sets this flag to true, so the dialog is shown only until one registerUser
        // branch has finished.
        boolean askForPermission = AppPreference.getInstance(this.activity).getBoolean("askUserforPermissionNotificationRequested" + ApplicationUtils.getPackageName(activity));

        Debug.log("@ PERMISSION ASKED ON "+"askUserforPermissionNotificationRequested" + ApplicationUtils.getPackageName(activity)+" ? "+askForPermission);

        if (askForPermission == false) {
            try {
                // For a null or finishing activity, neither the dialog nor registerUser runs, so
                // the callback is not called on this path.
                if (this.activity != null && !this.activity.isFinishing()) {
                    Debug.log("@ PUSH-NOTIFICATIONS: ACTIVITY VALID, BUILDING ALERTDIALOG");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
                    // Setting Dialog Title
                    Debug.log("@ PUSH-NOTIFICATIONS: BUILDING TITLE");
                    alertDialog.setTitle(R.string.notification_title);
                    // Setting Dialog Message
                    Debug.log("@ PUSH-NOTIFICATIONS: BUILDING MESSAGE");
                    // The string resource receives the app name from the resource descriptor as
                    // its format argument.
                    alertDialog.setMessage(
                            activity.getString(R.string.notification_message, MainApplication.getResourceDescriptor().getApp_name()));
                    // Setting Positive "Yes" Button
                    Debug.log("@ PUSH-NOTIFICATIONS: BUILDING POSITIVE BUTTON");
                    alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // Stores granted=true before registerUser, so the onRequestDone
                                // call that follows reads true.
                                AppPreference.getInstance(PushNotificationManager.this.activity).putBoolean("askUserforPermissionNotificationGranted"+ ApplicationUtils.getPackageName(activity), true);
                                registerUser();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Setting Negative "NO" Button
                    Debug.log("@ PUSH-NOTIFICATIONS: BUILDING NEGATIVE BUTTON");
                    alertDialog.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores false and still calls registerUser, so the device is
                                    // registered with GCM either way; only the value passed to the
                                    // callback differs.
                                    AppPreference.getInstance(PushNotificationManager.this.activity).putBoolean("askUserforPermissionNotificationGranted"+ ApplicationUtils.getPackageName(activity), false);
                                    dialog.dismiss();

                                    registerUser();
                                }
                            });
                    // Showing Alert Message
                    Debug.log("@ PUSH-NOTIFICATIONS: SHOWING!");
                    alertDialog.show();

                }
            } catch (Exception e) {
                Debug.log("@ PUSH-NOTIFICATIONS: EXCEPTION!");
                e.printStackTrace();
            }
        } else {
            // The flag shows the user was already asked, so registration runs without prompting
            // again.
            registerUser();
        }
    }

    public void registerUser() {
        try {


            // An empty registration id means GCM has no id for this device yet.
            // GCMRegistrar.register starts registration asynchronously, and the new id is not
            // returned to this method.
            final String regId = GCMRegistrar.getRegistrationId(this.activity);
            Debug.log("@ registration id : "+regId);
            if (regId.equals("")) {
                Debug.log("@ registration id is empty");
                GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
                AppPreference.getInstance(this.activity).putBoolean("askUserforPermissionNotificationRequested"+ ApplicationUtils.getPackageName(activity), true);
                LoyaltyManager.loyaltyCall(this.activity, null, LoyaltyManager.CallType.DAILY_ACCESS);


                // Passes the answer saved by the dialog buttons, not the outcome of the GCM
                // registration.
                if (this.callback != null) this.callback.onRequestDone(AppPreference.getInstance(this.activity).getBoolean("askUserforPermissionNotificationGranted"+ ApplicationUtils.getPackageName(activity)));

            } else {
                // The id is known and already registered on the app server. The method calls
                // register again and finishes in this thread.
                if (GCMRegistrar.isRegisteredOnServer(this.activity)) {
                    Debug.log("@ user already registered on server");
                    GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
                    AppPreference.getInstance(this.activity).putBoolean("askUserforPermissionNotificationRequested"+ ApplicationUtils.getPackageName(activity), true);
                    LoyaltyManager.loyaltyCall(this.activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

                    if (this.callback != null) this.callback.onRequestDone(AppPreference.getInstance(this.activity).getBoolean("askUserforPermissionNotificationGranted"+ ApplicationUtils.getPackageName(activity)));
                } else {

                    // The id is known but not on the app server. It is sent together with the user
                    // id from the resource descriptor in a TaskBuilder work operation, and the
                    // completion steps run in the post operation afterwards.
                    final TaskBuilder taskBuilder = new TaskBuilder();

                    taskBuilder.addWorkOperation(new TaskBuilder.WorkOperation() {
                        @Override
                        public void doWork() {
                            Debug.log("@ registering user to server");
                            Utils.register(PushNotificationManager.this.activity,
                                    MainApplication.getResourceDescriptor().getUser_id(), regId);

                        }
                    }).addPostOperation(new TaskBuilder.PostOperation() {
                        @Override
                        public void doWork() {
                            // These completion steps are the same as in the other branches and run
                            // only after the work operation.
                            AppPreference.getInstance(PushNotificationManager.this.activity).putBoolean("askUserforPermissionNotificationRequested"+ ApplicationUtils.getPackageName(activity), true);
                            LoyaltyManager.loyaltyCall(PushNotificationManager.this.activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

                            if (PushNotificationManager.this.callback != null) PushNotificationManager.this.callback.onRequestDone(AppPreference.getInstance(PushNotificationManager.this.activity).getBoolean("askUserforPermissionNotificationGranted"+ ApplicationUtils.getPackageName(activity)));
                        }
                    }).build().run();

                }
            }
        } catch (Exception e) {
            // A failure anywhere above still marks the prompt as requested and calls
            // onRequestDone, so an exception does not leave the caller waiting.
            e.printStackTrace();
            AppPreference.getInstance(this.activity).putBoolean("askUserforPermissionNotificationRequested"+ ApplicationUtils.getPackageName(activity), true);
            LoyaltyManager.loyaltyCall(this.activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

            if (this.callback != null) this.callback.onRequestDone(AppPreference.getInstance(PushNotificationManager.this.activity).getBoolean("askUserforPermissionNotificationGranted"+ ApplicationUtils.getPackageName(activity)));
        }
    }

    public void register(Activity activity) {
        try {

            // The action string is "com.zentetix.framework." followed by the package name;
            // broadcasts must use exactly that action to reach the receiver. The log line runs
            // even if registration threw.
            activity.registerReceiver(
                        broadcastReceiver, new IntentFilter("com.zentetix.framework."+ApplicationUtils.getPackageName(activity)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.log("@ broadcast receiver registered");
    }

    public void unregister(Activity activity) {
        try {

            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("@ broadcast receiver unregistered");
    }

    public PushNotificationManagerCallback getCallback() {
        return callback;
    }

    /**
     * The post operation reads the callback field when it runs, so a callback set here also
     * receives a completion that is still pending.
     */
    public void setCallback(PushNotificationManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Callback interface
     */
    public interface PushNotificationManagerCallback {
        /**
         * Receives the stored user answer once for each registerUser branch that completes.
         */
        public void onRequestDone(boolean permissionGranted);
    }
}
