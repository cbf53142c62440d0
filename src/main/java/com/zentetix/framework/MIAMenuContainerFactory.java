/*
 * Chooses which sliding side-menu container to build from saved app settings, loading them through
 * SettingsManager first when the in-memory copy is missing or empty. An expand-login setting of
 * YES (any case) wins, then a root controller type of sidemenu_tmpl1, and otherwise the
 * categorized container is used. All three receive the same arguments.
 */
package com.zentetix.framework;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MIAMenuContainerFactory {

    public static MIABaseMenuSlidingContainer getContent(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, MIABaseMenuSlidingContainer.OnMenuListener listener, Activity activity, int selected_controller) {

        MIABaseMenuSlidingContainer ret = null;

        if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {
            SettingsManager.createInstance(activity);
            IPConstants.app_settings = SettingsManager.getInstance().getAllSavedSettings();
        }
        String app_std_sidemenu_expand_login_button = IPConstants.getKeySafely("app_std_sidemenu_expand_login_button");
        if (app_std_sidemenu_expand_login_button.length() > 0 && app_std_sidemenu_expand_login_button.equalsIgnoreCase("YES")) {
            ret = new MIAMenuExpandedContainer(controllers, listener, activity, selected_controller);
        } else if (IPConstants.getKeySafely("app_std_root_controller_type").equalsIgnoreCase("sidemenu_tmpl1")) {
            ret = new MIAMenuShareableContainer(controllers, listener, activity, selected_controller);
        } else {
            ret = new MIAMenuCategorizedContainer(controllers, listener, activity, selected_controller);
        }
        return ret;

    }

}
