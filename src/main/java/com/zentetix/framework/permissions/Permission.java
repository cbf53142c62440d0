package com.zentetix.framework.permissions;

/**
 * One Android permission (e.g. android.permission.CAMERA) handled by a PermissionManager request
 */
public class Permission {

    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
