/*
 * Picks the Sharer class that matches the target type and runs its share() on the activity's main
 * thread. The sharer is built on the calling thread; only the share call is handed to
 * runOnUiThread.
 */
package com.zentetix.framework.social;

import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;

import com.zentetix.framework.social.sharers.EmailSharer;
import com.zentetix.framework.social.sharers.FacebookSharer;
import com.zentetix.framework.social.sharers.GenericSharer;
import com.zentetix.framework.social.sharers.Sharer;
import com.zentetix.framework.social.sharers.TwitterSharer;
import com.zentetix.framework.social.sharers.WhatsappSharer;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

/**
 * Hands the contents to the sharer of the chosen target's type. SharePanel calls it from a
 * background task, so the sharer runs on the main thread of the activity (it starts activities or
 * the Facebook dialog).
 */
public class ShareIntentDispatcher {

    /**
     * GENERIC has no case of its own and reaches the default branch, as would any type added later
     * without a case.
     */
    public enum IntentType {
        GENERIC, FACEBOOK, TWITTER, WHATSAPP, EMAIL
    }

    public static void dispatchIntent(IntentType intentType, FragmentActivity fragmentActivity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
        Debug.log("# dispatchIntent : " + intentType);

        // Declared final so the Runnable below can capture it.
        final Sharer sharer;
        switch (intentType) {
            case FACEBOOK:
                sharer = new FacebookSharer(fragmentActivity, resolveInfo, contents);
                break;
            case TWITTER:
                sharer = new TwitterSharer(fragmentActivity, resolveInfo, contents);
                break;
            case WHATSAPP:
                sharer = new WhatsappSharer(fragmentActivity, resolveInfo, contents);
                break;
            case EMAIL:
                sharer = new EmailSharer(fragmentActivity, resolveInfo, contents);
                break;
            default:
                sharer = new GenericSharer(fragmentActivity, resolveInfo, contents);
                break;
        }

        // runOnUiThread runs the task at once when already on the main thread and posts it
        // otherwise.
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharer.share();
            }
        });
    }
}
