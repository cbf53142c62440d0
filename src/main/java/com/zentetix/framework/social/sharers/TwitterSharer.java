/*
 * Sends the text from buildMessage() to the app activity named by resolveInfo and starts it with
 * request code 373, so the outcome returns to the calling activity under that code.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class TwitterSharer extends Sharer
{
    public TwitterSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents)
    {
        super(activity, resolveInfo, contents);
    }

    public void share()
    {
        Debug.log("# SHARING WITH TwitterSharer");
        // setAction on the next line replaces ACTION_VIEW, so the intent is sent as ACTION_SEND.
        Intent openGMail = new Intent(android.content.Intent.ACTION_VIEW);
        openGMail.setAction(Intent.ACTION_SEND);
        openGMail.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, this.resolveInfo.activityInfo.name));
        openGMail.addCategory(Intent.CATEGORY_LAUNCHER);
        openGMail.putExtra(Intent.EXTRA_TEXT, buildMessage());
        activity.startActivityForResult(openGMail, 373);
    }
}
