/*
 * Keeps one static wake lock: acquire replaces any held lock with a fresh screen-waking one, and
 * release frees it.
 */
package com.zentetix.framework;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake (and wakes the screen) while a push message is handled
 */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        // Releasing first keeps repeated acquire calls from leaving an earlier lock held.
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "zentetix:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing it makes a repeated release do nothing.
        wakeLock = null;
    }
}
