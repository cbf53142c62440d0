package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Option for policy using bitmap recycling.
 *
 */
public enum RecyclePolicy{
    /**
     * Do not recycle any bitmaps.
     */
    DISABLED,

    /**
     * Use {@linkplain android.graphics.Bitmap#recycle recycling} for pre 3.0 devices.
     */
    PRE_HONEYCOMB_ONLY,

    /**
     * Enable {@linkplain android.graphics.Bitmap#recycle recycling} for all API levels.
     */
    ALWAYS;

    /**
     * DISABLED falls through to PRE_HONEYCOMB_ONLY, so both return true on API 11 and above.
     * ALWAYS returns false.
     */
    @SuppressLint("NewApi")
	boolean canInBitmap() {
        switch (this) {
            case DISABLED:
            case PRE_HONEYCOMB_ONLY:
                if (Build.VERSION.SDK_INT >= 11) {
                    return true;
                }
        }
        return false;
    }

    /**
     * PRE_HONEYCOMB_ONLY recycles only below API 11, the reverse of canInBitmap.
     */
    @SuppressLint("NewApi")
	boolean canRecycle() {
        switch (this) {
            case ALWAYS:
                return true;
            case PRE_HONEYCOMB_ONLY:
                if (Build.VERSION.SDK_INT < 11) {
                    return true;
                }
        }
        return false;
    }
}
