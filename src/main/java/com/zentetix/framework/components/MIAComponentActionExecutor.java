/*
 * Turns an action name and value into an Android intent. "phone_call" opens the dialer with the
 * value as the number, and "send_mail" opens a mail composer addressed to it; other names do
 * nothing.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentetix.framework.components.exceptions.MIAComponentActionExecutorException;

public class MIAComponentActionExecutor {

    /**
     * uiViewId is not passed on; every call goes to the default handling.
     */
    public static void executeAction(Context context, String component_uid, String uiViewId, String actionType, String value) {
        launchDefaultAction(context, component_uid, actionType, value);
    }

    private static void launchDefaultAction(Context context, String component_uid, String actionType, String value) {
        // A null or empty value is reported by printing a component exception, and nothing is
        // launched.
        if (value == null || value.length() == 0) {
            try {
                throw new MIAComponentActionExecutorException(component_uid, actionType, " value is null or empty");
            } catch (MIAComponentActionExecutorException e) {
                e.printStackTrace();
            }
            return;
        }

        if (actionType != null && actionType.compareToIgnoreCase("phone_call") == 0) {
            Intent action_phone_call = new Intent(Intent.ACTION_DIAL);
            // The trimmed value is URI-encoded into a tel: URI, and ACTION_DIAL only fills in the
            // dialer. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            action_phone_call.setData(Uri.parse("tel:" + Uri.encode(value.trim()) ));
            action_phone_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(action_phone_call);
        }

        if (actionType != null && actionType.compareToIgnoreCase("send_mail") == 0) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL is read by mail apps as a String array
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});

            emailIntent.setType("message/rfc822");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(emailIntent);
        }
    }
}
