// Stand-in for SimpleFacebook of simple-fb (com.sromku.simple.fb), not the library: written from this
// app's calls because no registry serves simple-fb. It never reaches Facebook.
package com.sromku.simple.fb;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook sign-in against an account set on the stand-in with {@link #setAccount}: login signs
 * that account in (or fails when none is set), getProfile returns its profile fields, the
 * account's permissions are the ones the user grants, and publish answers with a post id of the
 * form "userId_n" (nothing leaves the device). The listeners are called as the SDK calls them.
 */
public final class SimpleFacebook {

    private static final SimpleFacebook instance = new SimpleFacebook();
    private static Account account;

    private Account session;
    private AccessToken accessToken;
    private int posts;

    private SimpleFacebook() {
    }

    /**
     * Stand-in setting: the Facebook account of this device. profile holds Graph fields by name
     * ("id" is required; "location" is the location's name; "languages" is comma-separated);
     * permissions are those the user accepts. A null accessToken removes the account.
     */
    public static void setAccount(String applicationId, String accessToken, Map<String, String> profile, Permission... permissions) {
        account = accessToken == null ? null : new Account(applicationId, accessToken, new HashMap<>(profile), Arrays.asList(permissions));
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return accessToken != null;
    }

    /** The access token, or null when logged out. */
    public String getToken() {
        return accessToken != null ? accessToken.getToken() : null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void login(OnLoginListener listener) {
        if (account == null) {
            listener.onFail("No Facebook account on this device");
            return;
        }
        session = account;
        List<String> values = new ArrayList<>();
        for (Permission permission : account.permissions) {
            values.add(permission.getValue());
        }
        accessToken = new AccessToken(account.accessToken, account.applicationId, account.profile.get("id"), values,
                Collections.<String>emptyList(), AccessTokenSource.WEB_VIEW, null, null, null);
        listener.onLogin(accessToken.getToken(), new ArrayList<>(account.permissions), new ArrayList<Permission>());
    }

    public void logout(OnLogoutListener listener) {
        session = null;
        accessToken = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (session == null) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onThinking();
        listener.onComplete(new Profile(session.profile, properties));
    }

    /** The permissions the account allows are accepted, the others declined. */
    public void requestNewPermissions(Permission[] permissions, OnNewPermissionsListener listener) {
        if (session == null) {
            listener.onFail("You are not logged in");
            return;
        }
        List<Permission> accepted = new ArrayList<>();
        List<Permission> declined = new ArrayList<>();
        for (Permission permission : permissions) {
            if (session.permissions.contains(permission)) {
                accepted.add(permission);
            } else {
                declined.add(permission);
            }
        }
        listener.onSuccess(accessToken.getToken(), accepted, declined);
    }

    /** Posts the feed (through the feed dialog when withDialog) and reports the post id. */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        if (session == null) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onThinking();
        posts++;
        listener.onComplete(session.profile.get("id") + "_" + posts);
    }

    private static final class Account {
        final String applicationId;
        final String accessToken;
        final Map<String, String> profile;
        final List<Permission> permissions;

        Account(String applicationId, String accessToken, Map<String, String> profile, List<Permission> permissions) {
            this.applicationId = applicationId;
            this.accessToken = accessToken;
            this.profile = profile;
            this.permissions = permissions;
        }
    }
}
