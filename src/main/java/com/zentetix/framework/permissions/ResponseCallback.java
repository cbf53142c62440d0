package com.zentetix.framework.permissions;

import java.util.ArrayList;

/**
 * Answer to PermissionManager.buildRequest
 */
public interface ResponseCallback {

    /**
     * @param groupsRequested the permission groups that were asked for
     * @param granted the permissions of those groups the app holds
     * @param denied the permissions of those groups the app does not hold
     */
    void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied);
}
