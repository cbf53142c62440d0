// Stand-in for GCMRegistrar of the GCM client library (gcm.jar, com.google.android.gcm), not the
// library: written from this app's calls. GCM is shut down and no registry serves the jar.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

/**
 * Registration with a local stand-in of the push platform: register() makes a registration id on
 * the device (kept across calls) and delivers it to the app's GCMBroadcastReceiver as the
 * platform's REGISTRATION intent, which hands it to the app's GCMBaseIntentService.onRegistered.
 * Telling the app's own server about the id is the app's job (its onRegistered does that).
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Throws IllegalStateException when no receiver of this package takes the platform's
     * RECEIVE and REGISTRATION intents.
     */
    public static void checkManifest(Context context) {
        for (String action : new String[] {ACTION_RECEIVE, ACTION_REGISTRATION}) {
            if (findReceivers(context, action).isEmpty()) {
                throw new IllegalStateException("No receiver allowed to receive " + action);
            }
        }
    }

    /** The stored registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /** Whether the app marked the current registration as known to its server; false by default. */
    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    /**
     * Registers for the given senders: sends the REGISTRATION intent with the device's id (made
     * on the first call) to the app's receiver.
     */
    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId);
        for (ResolveInfo receiver : findReceivers(context, ACTION_REGISTRATION)) {
            context.sendBroadcast(new Intent(intent).setClassName(context.getPackageName(), receiver.activityInfo.name));
        }
    }

    /** Called by GCMBaseIntentService with the id the platform gave (null to forget it). */
    static void setRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (regId == null) {
            editor.remove(PROPERTY_REG_ID);
        } else {
            editor.putString(PROPERTY_REG_ID, regId);
        }
        editor.apply();
    }

    private static List<ResolveInfo> findReceivers(Context context, String action) {
        return context.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(context.getPackageName()), 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
