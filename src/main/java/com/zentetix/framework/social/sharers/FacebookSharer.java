/*
 * Posts the shared item as a Facebook feed entry through the SimpleFacebook library and, once a
 * post id comes back, reports the share to the loyalty service. share() builds the Feed and a
 * publish listener. If an access token is at hand it publishes at once; otherwise it parks both in
 * feedForCallback and onPublishListenerForCallback and starts a login with this object as
 * listener. onLogin then publishes the parked feed and clears both fields. The other login
 * callbacks do nothing, so a cancelled or failed login leaves the feed parked until a later
 * onLogin on this object.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.IPConstants;
import com.zentetix.framework.MainApplication;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LoyaltyManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.HashMap;
import java.util.List;

public class FacebookSharer extends Sharer implements OnLoginListener
{
    /**
     * Feed waiting for login to finish, or null when nothing is pending; it is set and cleared
     * together with the listener field below.
     */
    private Feed feedForCallback = null;
    private OnPublishListener onPublishListenerForCallback = null;

    public FacebookSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents)
    {
        super(activity, resolveInfo, contents);
    }

    public void share()
    {
        Debug.log("# SHARING WITH FacebookSharer");

        final OnPublishListener onPublishListener = new OnPublishListener()
        {
            @Override
            public void onComplete(String postId)
            {
                Debug.log("# COMPLETED! POST-ID : " + postId);

                // The loyalty call carries the user id, session token, new post id and current
                // Facebook access token. It also sends the section and content ids read from the
                // raw contents map, with empty strings where those entries are absent.
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userid", MainApplication.getResourceDescriptor().getUser_id());
                paramsMap.put("token", SessionProvider.getSessionToken(activity));
                paramsMap.put("post_id", postId);
                paramsMap.put("access_token", SimpleFacebook.getInstance().getAccessToken().getToken());
                paramsMap.put("content_type", (contents.get("sectionId") != null) ? contents.get("sectionId").toString() : "");
                paramsMap.put("content_id", (contents.get("contentId") != null) ? contents.get("contentId").toString() : "");

                LoyaltyManager.loyaltyCall(activity, paramsMap, LoyaltyManager.CallType.SHARE_FACEBOOK);
            }
        };

        Feed.Builder feedBuilder = new Feed.Builder();
        if (Title != null && Title.length() > 1)
        {
            feedBuilder.setName(Title);
        }

        if (Description != null && Description.length() > 1)
        {
            feedBuilder.setDescription(Description);
        }

        if (Url != null && Url.length() > 1)
        {
            feedBuilder.setLink(Url);
        }

        if (Image != null && Image.length() > 1)
        {
            feedBuilder.setPicture(Image);
        }

        // Url already falls back to the default address in the constructor, so this default link
        // applies only when that resolved Url is itself one character or shorter and no Image is
        // set.
        if ((Url == null || Url.length() <= 1) && (Image == null || Image.length() <= 1))
        {
            feedBuilder.setLink(IPConstants.getKeySafely("app_std_app_default_url"));
        }

        Privacy privacy = new Privacy.Builder().setPrivacySettings(Privacy.PrivacySettings.EVERYONE).build();
        feedBuilder.setPrivacy(privacy);

        feedBuilder.setCaption(MainApplication.getResourceDescriptor().getApp_name());

        Feed feed = feedBuilder.build();

        if (SimpleFacebook.getInstance() != null && SimpleFacebook.getInstance().getAccessToken() != null && SimpleFacebook.getInstance().getToken() != null)
        {
            SimpleFacebook.getInstance().publish(feed, true, onPublishListener);
        }
        else
        {
            feedForCallback = feed;
            onPublishListenerForCallback = onPublishListener;

            // No Facebook token yet: log in first, publishing continues in onLogin
            SimpleFacebook.getInstance().login(this);
        }
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onException(Throwable throwable)
    {
    }

    @Override
    public void onFail(String reason)
    {
    }

    @Override
    public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions)
    {
        // Both fields must be set, so a second login callback after the parked feed was published
        // does nothing.
        if (feedForCallback != null && onPublishListenerForCallback != null)
        {
            SimpleFacebook.getInstance().publish(feedForCallback, true, onPublishListenerForCallback);
            feedForCallback = null;
            onPublishListenerForCallback = null;
        }
    }
}
