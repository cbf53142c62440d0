/*
 * Opens a Skype call to the given name or number when the Skype package is installed, and
 * otherwise opens the Skype page in the app store.
 */
package com.zentetix.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts a Skype call, or opens the store page of Skype when it is not installed
 */
public class SkypeHelper {

    private static final String SKYPE_PACKAGE = "com.skype.raider";

    /**
     * @param skypeUri the Skype name or number to call
     */
    public static void initiateSkypeUri(Context context, String skypeUri) {
        Intent intent;
        if (isSkypeInstalled(context)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + skypeUri + "?call"));
            // Restricting the skype: URI to the Skype package keeps any other app that handles
            // that scheme from taking the call.
            intent.setPackage(SKYPE_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SKYPE_PACKAGE));
        }
        // This flag lets the activity start from a non-activity Context, such as the application
        // context, which would otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles the intent, for example a device with no store app, the exception is
        // only logged and nothing opens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean isSkypeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SKYPE_PACKAGE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
