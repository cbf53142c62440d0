/*
 * A subclass reads the rows, the host activity and the listener through the getters when it builds
 * its view in createView, and answers menu visibility and closing through the abstract hooks. The
 * selected index is the only state that changes after construction, through setSelectedPosition.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Content of the side menu. It holds the controllers and the selected row; the subclass builds and
 * styles the view and reports taps and closing to the host through the OnMenuListener.
 */
public abstract class MIABaseMenuSlidingContainer {

    /**
     * Callbacks the menu content uses to reach its host; the host is passed in at construction and
     * never replaced.
     */
    public interface OnMenuListener {
        void onSectionSelected(String instanceId, String activityName, int position, Intent intent);

        void onCloseMenu();

        void onMenuClosed();
    }

    /**
     * Each row is a map of string fields. The caller's list is stored as given, without a copy, so
     * later changes the caller makes to it are seen here.
     */
    private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers;
    private final Activity activity;
    private final OnMenuListener menuListener;
    /**
     * Starts from the constructor argument and changes only through setSelectedPosition.
     */
    private int selectedPosition;

    public MIABaseMenuSlidingContainer(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, Activity activity,
                                       OnMenuListener menuListener, int selectedPosition) {
        this.controllers = controllers;
        this.activity = activity;
        this.menuListener = menuListener;
        this.selectedPosition = selectedPosition;
    }

    public Activity getActivity() {
        return activity;
    }

    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers() {
        return controllers;
    }

    public OnMenuListener getMenuListener() {
        return menuListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public abstract View createView();

    public abstract void styleView();

    public abstract void styleLoginViews();

    public abstract void onMenuVisible();

    public abstract void onMenuClosed();

    public abstract void styleContainerView(View view);

    /**
     * A subclass can compare position with getSelectedPosition to style the selected row
     * differently.
     */
    public abstract void styleItemView(View view, int position);

    public abstract void styleSectionView(View view);
}
