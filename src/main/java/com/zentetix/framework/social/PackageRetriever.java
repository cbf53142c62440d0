package com.zentetix.framework.social;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.zentetix.framework.social.sharers.FacebookSharer;

import java.util.ArrayList;

/**
 * Finds the share targets of the device. Facebook is not shared through its app but through the
 * SDK, so it is always offered as a built-in target, first, in place of the installed app.
 */
public class PackageRetriever {

    private static final int SDK_BUILTIN_FACEBOOK = 1;

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Every activity that takes a plain-text ACTION_SEND. The mail apps (ACTION_SENDTO mailto:) are
     * handed to the panel, which sends to them as email.
     */
    public static ArrayList<ResolveInfo> getShareablePackages(FragmentActivity fragmentActivity, SharePanel sharePanel) {
        PackageManager packageManager = fragmentActivity.getPackageManager();

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        sharePanel.setEmailResolveInfos(new ArrayList<ResolveInfo>(packageManager.queryIntentActivities(emailIntent, 0)));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        ArrayList<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
        resolveInfos.add(createFromBuiltinSdk(SDK_BUILTIN_FACEBOOK));
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(sendIntent, 0)) {
            if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase(FACEBOOK_PACKAGE)) resolveInfos.add(resolveInfo);
        }
        return resolveInfos;
    }

    /**
     * A target that is shared through a bundled SDK rather than an installed app; its package name
     * selects the sharer. 1 is Facebook. Other types give null.
     */
    public static ResolveInfo createFromBuiltinSdk(int sdkBuiltinShareType) {
        if (sdkBuiltinShareType != SDK_BUILTIN_FACEBOOK) return null;

        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = FACEBOOK_PACKAGE;
        resolveInfo.activityInfo.name = FacebookSharer.class.getName();
        resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.activityInfo.applicationInfo.packageName = FACEBOOK_PACKAGE;
        return resolveInfo;
    }
}
