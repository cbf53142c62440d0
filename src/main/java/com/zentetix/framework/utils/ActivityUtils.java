/*
 * Keeps a process-wide count of open screens and picks the open and close animations from it.
 * overrideEnterTransition counts up and chooses between the enter animation and none.
 * overrideExitTransition turns off the close animation and counts down, so a screen must call both
 * for the count to stay in step. Tab containers and the splash screen are never counted.
 */
package com.zentetix.framework.utils;

import android.app.Activity;

import com.zentetix.framework.AppSplashActivity;
import com.zentetix.framework.NavigationHelper;
import com.zentetix.framework.R;

public class ActivityUtils
{
    /**
     * Shared by all calls; decrementStackSize keeps it at zero or above.
     */
    private static int activityStackSize = 0;

    public static void incrementStackSize()
    {
        activityStackSize++;
    }

    public static void decrementStackSize()
    {
        activityStackSize--;

        if (activityStackSize < 0)
        {
            activityStackSize = 0;
        }
    }

    public static int getStackSize()
    {
        return activityStackSize;
    }

    public static void overrideEnterTransition(Activity activity)
    {
        if (NavigationHelper.isDashBoardNavigation())
        {
            boolean isChildContainer = NavigationHelper.isChildContainer(activity);
            boolean isTabContainer = NavigationHelper.isTabContainer(activity);
            boolean isSplashActivity = activity instanceof AppSplashActivity;

            // With dashboard navigation, every screen that is neither a tab container nor the
            // splash counts. The first such screen takes the count from 0 to 1 and opens without
            // animation, while a second reaches 2 and slides in with activity_enter. Child
            // containers animate as soon as the count reaches 1.
            if (!isTabContainer && !isSplashActivity)
            {
                incrementStackSize();
            }

            if ((activityStackSize > 1 && !isChildContainer) || (activityStackSize > 0 && isChildContainer))
            {
                if (!isTabContainer && !isSplashActivity)
                {
                    activity.overridePendingTransition(R.anim.activity_enter, 0);
                }
                else
                {
                    activity.overridePendingTransition(0, 0);
                }
            }
            else
            {
                activity.overridePendingTransition(0, 0);
            }
        }
        else if (NavigationHelper.isMenuNavigation())
        {

            boolean isChildContainer = NavigationHelper.isChildContainer(activity);
            boolean isTabContainer = NavigationHelper.isTabContainer(activity);
            boolean isSplashActivity = activity instanceof AppSplashActivity;

            // With menu navigation only child containers count and animate, and other screens open
            // without animation. If neither navigation style is active, nothing is counted or
            // changed.
            if (isChildContainer && !isTabContainer && !isSplashActivity)
            {
                incrementStackSize();
            }

            if (isChildContainer && !isTabContainer && !isSplashActivity)
            {
                activity.overridePendingTransition(R.anim.activity_enter, 0);
            }
            else
            {
                activity.overridePendingTransition(0, 0);
            }
        }

        printStackSize(activity);
    }

    public static void overrideExitTransition(Activity activity)
    {
        boolean isTabContainer = NavigationHelper.isTabContainer(activity);
        boolean isSplashActivity = activity instanceof AppSplashActivity;

        // The close animation is turned off only while the count is positive; at zero the system
        // default stays.
        if (activityStackSize > 0 && !isTabContainer)
        {
            activity.overridePendingTransition(0, 0);
        }

        if (!isTabContainer && !isSplashActivity)
        {
            decrementStackSize();
        }

        printStackSize(activity);
    }

    private static void printStackSize(Activity activity)
    {
        boolean isChildContainer = NavigationHelper.isChildContainer(activity);
        boolean isTabContainer = NavigationHelper.isTabContainer(activity);
        boolean isLoginContainer = NavigationHelper.isLoginContainer(activity);
        boolean isSplashActivity = activity instanceof AppSplashActivity;

        Debug.log("# ACTIVITY STACK("+activityStackSize+") : child="+isChildContainer+", tab="+isTabContainer+", login="+isLoginContainer+", splash="+isSplashActivity);
    }
}
