// Stand-in for OnLogoutListener of simple-fb (com.sromku.simple.fb.listeners), not the library:
// written from this app's calls.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
