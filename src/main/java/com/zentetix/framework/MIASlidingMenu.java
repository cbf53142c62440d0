/*
 * Wraps a left-side SlidingMenu for the current activity, using one shared instance that
 * getInstance rebinds to whichever activity asks. init() must run before showMenu or closeMenu. It
 * loads the navigation controllers, has MIAMenuContainerFactory build the menu content with the
 * last selected position, and attaches the sliding panel to the activity. Selections come back
 * from the menu container through the OnMenuListener callbacks; they are forwarded to the caller's
 * listener and then the menu closes.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MIASlidingMenu implements MIABaseMenuSlidingContainer.OnMenuListener {
    private static MIASlidingMenu instance;
    private Activity activity;
    private MIABaseMenuSlidingContainer menuContainer;
    private SlidingMenu menuHelper;
    private OnMenuListener onMenuListener;
    /**
     * Static, so the last selected section survives into a later init and is passed to the
     * container factory there.
     */
    private static int selected_position = 0;

    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    private ImageManager imageManager = null;
    private boolean isChild = false;

    private MIASlidingMenu(Activity activity) {
        this.activity = activity;
    }

    private MIASlidingMenu(Activity activity, OnMenuListener onMenuListener) {
        this.activity = activity;
        this.onMenuListener = onMenuListener;
        try {
            // A failure while detecting a child container is ignored, leaving isChild false.
            isChild = NavigationHelper.isChildContainer(activity);
        } catch (Exception e) {
        }
    }

    public void init() {
        try {
            if (imageManager == null) {
                imageManager = new ImageManager(activity);
            }

            controllers = NavigationFactory.getInstance().getControllers(activity);

            Bundle extras = activity.getIntent().getExtras();
            String ctrl_args = extras != null ? extras.getString("controller_args") : null;

            try {
                HashMap<String, LinkedTreeMap> jsonMap = JSONParser.getInstance().parse(ctrl_args, HashMap.class);
                LinkedTreeMap cellMap = jsonMap.get("cell_menu_style");
                // Any failure reading controller_args, including when the extra is absent, is
                // swallowed so menu building continues.
                Utils.parseObjectToString(cellMap.get("identifier"));
            } catch (Exception e) {
            }

            menuContainer = MIAMenuContainerFactory.getContent(controllers, this, activity, selected_position);
            View layout = menuContainer.createView();

            menuHelper = new SlidingMenu(activity);
            menuHelper.setMode(SlidingMenu.LEFT);
            // In a child container the menu cannot be swiped open; elsewhere it opens with a swipe
            // from the screen margin.
            if (!isChild)
            {
                menuHelper.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
            else
            {
                menuHelper.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            }
            menuHelper.setShadowDrawable(android.R.color.black);
            // SlidingMenu takes this offset in pixels, so how much content stays visible beside
            // the open menu depends on screen density.
            menuHelper.setBehindOffset(100);
            menuHelper.setFadeDegree(0.4f);
            menuHelper.setMenu(layout);
            menuHelper.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMenu() {
        if (menuHelper == null) {
            try {
                // Thrown and caught at once, so calling this before init only logs a stack trace,
                // whereas closeMenu throws.
                throw new Exception("init() method must be called for first");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            menuContainer.onMenuVisible();
            menuHelper.showMenu();
        }
    }

    public void closeMenu() {
        if (menuHelper == null) {
            throw new RuntimeException("init() method must be called for first");
        } else {
            menuContainer.onMenuClosed();
            menuHelper.showContent();
        }
    }

    public boolean isVisible() {
        return (menuHelper != null) ? menuHelper.isMenuShowing() : false;
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    @Override
    public void onSectionSelected(String instanceId, String activityName, int position, Intent intent) {
        if (onMenuListener != null) {
            // Without a listener nothing happens: the position is not stored and the menu stays
            // open.
            selected_position = position;
            onMenuListener.onMenuClickListener(activityName, position, intent);
            closeMenu();
        }
    }

    @Override
    public void onMenuClosed() {

    }

    @Override
    public void onCloseMenu() {
        if (menuHelper != null) {
            closeMenu();
        }
    }

    public static MIASlidingMenu getInstance(Activity activity) {
        if (instance == null) {
            instance = new MIASlidingMenu(activity);
        }

        // Each call rebinds the shared instance to the given activity, but menuHelper and
        // menuContainer keep what the last init built until init() runs again.
        instance.activity = activity;
        try {
            instance.isChild = NavigationHelper.isChildContainer(activity);
        } catch (Exception e) {
        }

        return instance;
    }

    public interface OnMenuListener {
        public void onMenuClickListener(String activity, int position, Intent intent);
    }
}
