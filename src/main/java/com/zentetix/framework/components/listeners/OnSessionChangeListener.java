/*
 * Notifies listeners of a login, with the user's fields as a string map, and of a logout.
 */
package com.zentetix.framework.components.listeners;

import java.util.HashMap;

public interface OnSessionChangeListener {
    public void onUserLogin(HashMap<String, String> user);

    public void onUserLogout();
}
