/*
 * Host-activity callbacks for fragment screens: back presses, replacing the current content or a
 * given fragment with an optional back-stack entry, left and right navbar button actions, fetching
 * the ComponentWrapper configuration, and starting activities.
 */
package com.zentetix.framework.components.listeners;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIANavBarComponent;

public interface OnFragmentActivityListener {
    public void onBackButtonPressed();

    public void onReplace();

    public void onReplaceFragment(Fragment fragment, boolean addToBackStack);

    public void onLeftButtonClickListener(MIANavBarComponent.NavbarActions actionType);

    public void onRightButtonClickListener(MIANavBarComponent.NavbarActions actionType);

    public ComponentWrapper onGetConfiguration();

    public void onStartActivity(Intent intent);
}
