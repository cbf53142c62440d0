/*
 * Drives the share panel from the host activity and sends the chosen share. open adds a
 * ShareFragment to the panel container on first use and later asks that fragment to slide in.
 * dispatch maps the picked app to an intent type and hands it, along with the stored contents, to
 * ShareIntentDispatcher, then closes the panel. onActivityResult shows a toast and makes a loyalty
 * call for the share request codes it handles.
 */
package com.zentetix.framework.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zentetix.framework.MainApplication;
import com.zentetix.framework.R;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LoyaltyManager;
import com.zentetix.framework.utils.TaskBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePanel {

    private FragmentActivity fragmentActivity;

    /**
     * The share payload set by updateContents. dispatch passes it on and onActivityResult reads
     * sectionId and contentId from it, so it must be set before either of them runs.
     */
    private HashMap<String, Object> contents;

    private ShareFragment shareFragment;

    private ArrayList<ResolveInfo> emailResolveInfos;

    public SharePanel(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void updateContents(HashMap<String, Object> contents) {
        this.contents = contents;
    }

    public void open() {
        // On the first call the fragment is only added, and it opens itself once its pages load.
        // The container is brought to the front so the panel draws above its sibling views.
        if (shareFragment == null) {

            fragmentActivity.findViewById(R.id.custom_share_panel_container).bringToFront();

            shareFragment = ShareFragment.newInstance();
            shareFragment.setSharePanel(this);
            fragmentActivity.getSupportFragmentManager().beginTransaction().add(R.id.custom_share_panel_container, shareFragment, ShareFragment.class.getSimpleName()).commit();
        } else {
            shareFragment.open();
        }
    }

    public void close() {
        if (shareFragment != null) shareFragment.close();
    }

    /**
     * Both checks return false before the first open, while no fragment exists.
     */
    public boolean isOpened() {
        return shareFragment != null && shareFragment.isOpened();
    }

    public boolean isClosed() {
        return shareFragment != null && shareFragment.isClosed();
    }

    public void setEmailResolveInfos(ArrayList<ResolveInfo> emailResolveInfos) {
        this.emailResolveInfos = emailResolveInfos;
    }

    /**
     * Matches on package name only, ignoring case, so any activity of a listed package counts as
     * email; with no list set, nothing matches.
     */
    public boolean isAnEmailResolveInfo(ResolveInfo resolveInfo) {
        boolean isAnEmailResolveInfoBool = false;
        if (emailResolveInfos != null) {
            for (ResolveInfo emailResolveInfo : emailResolveInfos) {
                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(emailResolveInfo.activityInfo.packageName)) { isAnEmailResolveInfoBool = true; break;}
            }
        }
        return isAnEmailResolveInfoBool;
    }

    /**
     * Builds a ResolveInfo for a built-in share type and dispatches it without any app being
     * picked in the panel.
     */
    public void dispatchSilent(int sdkBuiltinShareType) {
        ResolveInfo resolveInfo = PackageRetriever.createFromBuiltinSdk(sdkBuiltinShareType);
        dispatch(resolveInfo);
    }

    public void dispatch(final ResolveInfo resolveInfo) {

        new TaskBuilder().addPreOperation(new TaskBuilder.PreOperation() {
            @Override
            public void doWork() {
                Debug.log("# PreOperation.doWork()");
            }
        }).addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                Debug.log("# WorkOperation.doWork()");
                // check which package clicked
                ShareIntentDispatcher.IntentType intentType = ShareIntentDispatcher.IntentType.GENERIC;

                // The checks run in order and later matches overwrite earlier ones, so a package
                // in the email list is sent as EMAIL even if it also matched a named package.
                // TWITTER needs both the package and the activity name to match.
                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {
                    intentType = ShareIntentDispatcher.IntentType.FACEBOOK;
                }

                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.twitter.android") && resolveInfo.activityInfo.name.equalsIgnoreCase("com.twitter.android.composer.ComposerActivity")) {
                    intentType = ShareIntentDispatcher.IntentType.TWITTER;
                }

                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
                    intentType = ShareIntentDispatcher.IntentType.WHATSAPP;
                }

                if (isAnEmailResolveInfo(resolveInfo)) {
                    intentType = ShareIntentDispatcher.IntentType.EMAIL;
                }

                ShareIntentDispatcher.dispatchIntent(intentType, fragmentActivity, resolveInfo, contents);
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                Debug.log("# PostOperation.doWork()");
                // Closes the panel after handing off the share; close does nothing if the panel
                // was never opened.
                close();
            }
        }).build().run();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log("# requestCode : " + requestCode);
        Debug.log("# resultCode : " + resultCode);
        Debug.log("# intent : " + data);

        // a Twitter share only counts when it was confirmed
        if (requestCode != 373 || resultCode == Activity.RESULT_OK) {

            // Every request code other than 373 reaches this point whatever its result code. A
            // missing sectionId or contentId is sent as an empty string.
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", MainApplication.getResourceDescriptor().getUser_id());
            params.put("token", SessionProvider.getSessionToken(fragmentActivity));
            params.put("content_type", contents.get("sectionId") != null ? contents.get("sectionId").toString() : "");
            params.put("content_id", contents.get("contentId") != null ? contents.get("contentId").toString() : "");

            // Only 377, 373 and 379 show a toast and make a loyalty call; any other code builds
            // the parameters and does nothing more.
            switch (requestCode) {

                case 377:
                    Toast.makeText(fragmentActivity, fragmentActivity.getResources().getString(R.string.share_whatsapp_ok), Toast.LENGTH_LONG).show();
                    LoyaltyManager.loyaltyCall(fragmentActivity, params, LoyaltyManager.CallType.SHARE_WHATSAPP);
                    break;

                case 373:
                    Toast.makeText(fragmentActivity, fragmentActivity.getResources().getString(R.string.share_twitter_ok), Toast.LENGTH_LONG).show();
                    LoyaltyManager.loyaltyCall(fragmentActivity, params, LoyaltyManager.CallType.SHARE_TWITTER);
                    break;

                case 379:
                    Toast.makeText(fragmentActivity, fragmentActivity.getResources().getString(R.string.share_email_ok), Toast.LENGTH_LONG).show();
                    LoyaltyManager.loyaltyCall(fragmentActivity, params, LoyaltyManager.CallType.SHARE_EMAIL);
                    break;
            }
        }
    }
}
