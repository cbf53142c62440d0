/*
 * Sends the shared item to one chosen email app: share() fills an ACTION_SEND intent with a
 * subject from Title and a body from the inherited buildMessage(), aims it at the activity named
 * by resolveInfo, and starts it for a result under request code 379.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class EmailSharer extends Sharer
{
    public EmailSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents)
    {
        super(activity, resolveInfo, contents);
    }

    public void share()
    {
        Debug.log("# SHARING WITH EmailSharer");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // A Title of one character or less becomes an empty subject.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, (Title != null && Title.length() > 1) ? Title : "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildMessage());
        emailIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, this.resolveInfo.activityInfo.name));
        emailIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activity.startActivityForResult(emailIntent, 379);
    }
}
