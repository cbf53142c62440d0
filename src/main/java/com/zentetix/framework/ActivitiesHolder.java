package com.zentetix.framework;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Process-wide lists of open popup-style activities and booking pager activities, so that
 * BaseAppActivity.finishPopups() / finishBookingViewPagers() can finish them all.
 */
public class ActivitiesHolder {

    public static ArrayList<Activity> iPops = new ArrayList<Activity>();
    public static ArrayList<Activity> iActivities = new ArrayList<Activity>();
}
