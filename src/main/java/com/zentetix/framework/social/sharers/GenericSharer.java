/*
 * Shares the text from buildMessage() with the app activity that resolveInfo names, through an
 * explicit ACTION_SEND intent. Unlike the email, Twitter and WhatsApp sharers it uses
 * startActivity, so no result returns to the calling activity.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class GenericSharer extends Sharer
{
    public GenericSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents)
    {
        super(activity, resolveInfo, contents);
    }

    public void share()
    {
        Debug.log("# SHARING WITH GenericSharer");
        Intent openGMail = new Intent(android.content.Intent.ACTION_SEND);
        openGMail.setAction(Intent.ACTION_SEND);
        // The component comes from the resolved app's package and activity name, so only that
        // activity receives the intent.
        openGMail.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, this.resolveInfo.activityInfo.name));
        openGMail.addCategory(Intent.CATEGORY_LAUNCHER);
        openGMail.putExtra(Intent.EXTRA_TEXT, buildMessage());
        activity.startActivity(openGMail);
    }
}
