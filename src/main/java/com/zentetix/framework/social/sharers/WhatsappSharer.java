/*
 * Sends the text from buildMessage() through an explicit ACTION_SEND intent to the app activity
 * named by resolveInfo. It starts that activity with request code 377, so the outcome comes back
 * to the calling activity under that code.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class WhatsappSharer extends Sharer
{
    public WhatsappSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents)
    {
        super(activity, resolveInfo, contents);
    }

    public void share()
    {
        Debug.log("# SHARING WITH WhatsappSharer");
        Intent openGMail = new Intent(android.content.Intent.ACTION_SEND);
        openGMail.setAction(Intent.ACTION_SEND);
        // Targeting the component directly skips the system chooser.
        openGMail.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, this.resolveInfo.activityInfo.name));
        openGMail.addCategory(Intent.CATEGORY_LAUNCHER);
        openGMail.putExtra(Intent.EXTRA_TEXT, buildMessage());
        activity.startActivityForResult(openGMail, 377);
    }
}
