/*
 * Shows a screen that an executor asks for. If the controller class is "AchievementDialog", it
 * reads templates and a name, value and message from the arguments. It then calls a
 * points-registration URL on a background thread, and on an accepted reply shows an action dialog
 * guarded by an "achievement_dialog_on" flag in the object store. For any other controller it
 * opens that activity over the visible one, unless that screen is already showing with the same
 * unique id. If no suitable activity is visible, it posts a notification that opens the splash
 * activity with the target in its extras.
 */
package com.zentetix.framework.beacons.Executions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.AppSplashActivity;
import com.zentetix.framework.FacebookRegistrationActivity;
import com.zentetix.framework.LoginViewActivity;
import com.zentetix.framework.LoginViewActivityNew;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.PasswordRecoverActivity;
import com.zentetix.framework.R;
import com.zentetix.framework.RegistrationViewActivity;
import com.zentetix.framework.RegistrationViewActivityNew;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.UIService;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.beacons.Executor;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.ConnectionUtils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Random;

public class ShowControllerExecution extends BaseExecution  {

    public ShowControllerExecution(Executor executor) {
        super(executor);
    }

    /**
     * Chooses a branch by comparing the controller class with "AchievementDialog", ignoring case,
     * so "achievementdialog" also takes the dialog path.
     */
    public void execute() {
        if (UIService.getVisibleActivity()!=null) Debug.log("SPCL : " + UIService.getVisibleActivity().getClass().getSimpleName());
        if (executor.getController_class().equalsIgnoreCase("AchievementDialog")) {
            // Each field starts empty, so a missing or null key sends an empty string into the URL
            // and the dialog.
            String ui_tmpl = "";
            String animation_tmpl = "";
            String name = "";
            String value = "";
            String message = "";
            if (executor.getController_args().containsKey("ui_tmpl") && executor.getController_args().get("ui_tmpl") != null) {
                ui_tmpl = (String)executor.getController_args().get("ui_tmpl");
            }
            if (executor.getController_args().containsKey("animation_tmpl") && executor.getController_args().get("animation_tmpl") != null) {
                animation_tmpl = (String)executor.getController_args().get("animation_tmpl");
            }
            // "action" and its "args" are read as nested Gson maps, so any other type there throws
            // ClassCastException.
            if (executor.getController_args().containsKey("action") && executor.getController_args().get("action") != null) {
                if (((LinkedTreeMap)executor.getController_args().get("action")).containsKey("name") && ((LinkedTreeMap)executor.getController_args().get("action")).get("name") != null) {
                    name = (String) ((LinkedTreeMap) executor.getController_args().get("action")).get("name");
                }
                if (((LinkedTreeMap)executor.getController_args().get("action")).containsKey("args") && ((LinkedTreeMap)executor.getController_args().get("action")).get("args") != null) {
                    if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).containsKey("value")  && ((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("value") != null) {
                        // Gson usually gives JSON numbers as Double, and intValue drops the
                        // fraction, so 25.0 becomes "25" and 12.7 becomes "12". A boolean or other
                        // type leaves value empty.
                        if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("value") instanceof Integer) {
                            value = ((Integer) ((LinkedTreeMap) ((LinkedTreeMap) executor.getController_args().get("action")).get("args")).get("value")).intValue() + "";
                        }else
                        if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("value") instanceof Double) {
                            value = ((Double) ((LinkedTreeMap) ((LinkedTreeMap) executor.getController_args().get("action")).get("args")).get("value")).intValue() + "";
                        }else
                        if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("value") instanceof String) {
                            value = (String) ((LinkedTreeMap) ((LinkedTreeMap) executor.getController_args().get("action")).get("args")).get("value");
                        }
                    }

                    // The message gets the same conversion as value, so a numeric message of 3.0
                    // becomes "3".
                    if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).containsKey("message")  && ((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("message") != null) {
                        if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("message") instanceof Integer) {
                            message = ((Integer) ((LinkedTreeMap) ((LinkedTreeMap) executor.getController_args().get("action")).get("args")).get("message")).intValue() + "";
                        }else
                        if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("message") instanceof Double) {
                            message = ((Double) ((LinkedTreeMap) ((LinkedTreeMap) executor.getController_args().get("action")).get("args")).get("message")).intValue() + "";
                        }else
                        if (((LinkedTreeMap)((LinkedTreeMap)executor.getController_args().get("action")).get("args")).get("message") instanceof String) {
                            message = (String) ((LinkedTreeMap) ((LinkedTreeMap) executor.getController_args().get("action")).get("args")).get("message");
                        }
                    }
                }
            }
            // The task keeps the locally parsed values, which the server reply may replace before
            // the dialog is shown.
            AchievementDialogTask adt = new AchievementDialogTask(ui_tmpl,animation_tmpl,name,value,message);
            String params[] = {
                    UrlsFactory.getRegisterPoints(SessionProvider.getSessionToken(executor.getContext()),executor.getObjectStore().get("application_id", String.class), StringUtils.encodeUTF8(message), name, value)
            };
            // THREAD_POOL_EXECUTOR lets this request run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            adt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }else{
            // A new screen is pushed only over a visible activity that is not itself a child (no
            // "isChild" extra) and is not a login, registration, Facebook registration or
            // password-recovery screen. In every other case, including no visible activity, a
            // notification is posted instead.
            if (null!=UIService.getVisibleActivity() &&
                   !Utils.hasBundleValue(UIService.getVisibleActivity().getIntent(),"isChild") &&
                   !(UIService.getVisibleActivity() instanceof LoginViewActivity)&&
                   !(UIService.getVisibleActivity() instanceof LoginViewActivityNew) &&
                   !(UIService.getVisibleActivity() instanceof RegistrationViewActivity)&&
                   !(UIService.getVisibleActivity() instanceof RegistrationViewActivityNew) &&
                   !(UIService.getVisibleActivity() instanceof FacebookRegistrationActivity)&&
                   !(UIService.getVisibleActivity() instanceof PasswordRecoverActivity)) {
                // Counts as already showing only if the simple class name matches and both sides
                // carry an equal uniqueid. The defaults "-1" and "-2" differ, so if either id is
                // missing the check fails and a new screen opens.
                if (
                       (UIService.getVisibleActivity().getClass() != null &&
                        UIService.getVisibleActivity().getClass().getSimpleName().equalsIgnoreCase(executor.getController_class())) &&
                        ( (Utils.getBundleValue(UIService.getVisibleActivity().getIntent(),"uniqueid")!=null ? Utils.getBundleValue(UIService.getVisibleActivity().getIntent(), "uniqueid").toString() : "-1")
                                .equalsIgnoreCase((executor.getController_args()!=null && executor.getController_args().containsKey("uniqueid") && executor.getController_args().get("uniqueid") != null ? executor.getController_args().get("uniqueid").toString() : "-2"))
                        )) {
                    // the requested controller is already on screen
                }else {
                    // All controller arguments become intent extras. "isChild" is then set to
                    // true, so while this new screen is in front, later executions fall through to
                    // the notification path.
                    Intent intent = NavigationFactory.getInstance().createIntentByActivityName(executor.getContext(), executor.getController_class());
                    Utils.copyBundleValues(HashMapUtils.linkedTreeMapToHashMap(executor.getController_args()), intent);
                    Utils.copyBundleValue("isChild", true, intent);
                    NavigationFactory.getInstance().startActivityAfterPermissionRequests( UIService.getVisibleActivity(),intent);
                }
            }else{
                // The notification opens AppSplashActivity, which gets the resolved activity in
                // "c", its section in "ctrl" and the uniqueid in "id" ("0" when absent).
                NotificationManager notificationManager = (NotificationManager)executor.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(executor.getContext(), AppSplashActivity.class);
                notificationIntent.putExtra("c", ClassUtils.getAndroidActivityFromActivity(executor.getController_class()));
                notificationIntent.putExtra("ctrl", (ClassUtils.getSectionFromActivity(ClassUtils.getAndroidActivityFromActivity(executor.getController_class())) ) );
                notificationIntent.putExtra("id", executor.getController_args().get("uniqueid")!=null? executor.getController_args().get("uniqueid").toString() : "0" );
                // CLEAR_TOP with SINGLE_TOP reuses an existing splash instance in the task and
                // clears the activities above it, instead of stacking a new one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A random request code keeps each notification's PendingIntent separate, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of a PendingIntent that an
                // earlier notification holds.
                PendingIntent contentIntent = PendingIntent.getActivity(executor.getContext(), new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Title and body come from the executor's alert fields. The notification plays the
                // default sound and vibration, blinks green 500 ms on and 500 ms off, and
                // dismisses on tap. It is a group summary keyed by the action id.
                Notification notification = new NotificationCompat.Builder(executor.getContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(executor.getAlert_title())
                        .setContentText(executor.getAlert_body())
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setLights(Color.GREEN, 500, 500)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .setGroup( executor.getAction_id() )
                        .build();
                // The ID comes from the action id through Utils.transformStringId, and
                // NotificationManager replaces an earlier notification posted with the same ID.
                notificationManager.notify(Utils.transformStringId(executor.getAction_id()), notification);
            }
        }
    }

    // AchievementDialogTask
    // #############################################################################################
    private class AchievementDialogTask extends AsyncTask<String, Void, HashMap> {
        /**
         * Filled at construction. onPostExecute may overwrite value and message with the server's
         * reply before showing the dialog.
         */
        private String ui_tmpl;
        private String animation_tmpl;
        private String name;
        private String value;
        private String message;
        public AchievementDialogTask(String ui_tmpl, String animation_tmpl,String name, String value, String message) {
            this.ui_tmpl = ui_tmpl;
            this.animation_tmpl = animation_tmpl;
            this.name = name;
            this.value = value;
            this.message = message;
        }
        /**
         * Fetches only the first URL and returns the parsed response map, which may be null.
         * onPostExecute handles the null.
         */
        protected HashMap doInBackground(String... urls) {
            Debug.log("BCNL CALLING LOYALTY POINTS : " + urls[0]);
            return ConnectionUtils.get(urls[0]);
        }
        /**
         * Runs on the UI thread after the request. It shows the dialog only for an accepted reply
         * and only while some activity is visible, and otherwise drops the result.
         */
        @SuppressWarnings("unchecked")
        protected void onPostExecute(HashMap hm) {
            super.onPostExecute(hm);
            // A reply is accepted when the map is non-null and either has no "code" key or has a
            // non-null code whose string form equals "200". A "code" key mapped to null is
            // rejected.
            if (hm != null && (!hm.containsKey("code") || (hm.get("code")!=null && hm.get("code").toString().equalsIgnoreCase("200")) ) ) {
                // With no visible activity the reply is discarded and no dialog is queued for
                // later.
                if (null !=UIService.getVisibleActivity()) {
                    // The server's value and message override the local ones with the same
                    // conversion as in execute, so a reply value of 40.0 shows "40".
                    if (hm.containsKey("value") && hm.get("value") != null) {
                        if (hm.get("value") instanceof Integer) {
                            value = ((Integer) hm.get("value")).intValue() + "";
                        } else if (hm.get("value") instanceof Double) {
                            value = ((Double) hm.get("value")).intValue() + "";
                        } else if (hm.get("value") instanceof String) {
                            value = (String) hm.get("value");
                        }
                    }
                    if (hm.containsKey("message") && hm.get("message") != null) {
                        if (hm.get("message") instanceof Integer) {
                            message = ((Integer) hm.get("message")).intValue() + "";
                        } else if (hm.get("message") instanceof Double) {
                            message = ((Double) hm.get("message")).intValue() + "";
                        } else if (hm.get("message") instanceof String) {
                            message = (String) hm.get("message");
                        }
                    }

                    // execute the showActionDialog only if there isn't other one visible.
                    if (! ( executor.getObjectStore().contains("achievement_dialog_on") && executor.getObjectStore().get("achievement_dialog_on", Boolean.class)==true ) ) {
                        // Set to true before the dialog is shown, so other tasks that finish while
                        // the flag stays true skip their dialog.
                        executor.getObjectStore().store("achievement_dialog_on", true);

                        // Arguments go in the order message, value, animation template, UI
                        // template.
                        UIService.showActionDialog(message, value,animation_tmpl,ui_tmpl);
                    }
                }
            }
        }
    }
}
