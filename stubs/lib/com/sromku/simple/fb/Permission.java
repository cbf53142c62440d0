// Stand-in for Permission of simple-fb (com.sromku.simple.fb), not the library: written from this
// app's calls because no registry serves simple-fb.
package com.sromku.simple.fb;

/**
 * Facebook permissions the app can ask for, by their Graph names.
 */
public enum Permission {
    PUBLIC_PROFILE("public_profile"),
    EMAIL("email"),
    USER_BIRTHDAY("user_birthday"),
    USER_LOCATION("user_location"),
    PUBLISH_ACTION("publish_actions");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
