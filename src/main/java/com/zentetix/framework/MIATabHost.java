/*
 * Lets a listener intercept tab switches. setCurrentTab only reports the requested index to the
 * listener, and the tab actually changes only through setCurrentTabForced.
 */
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MIATabHost extends TabHost {

    private OnBeforeTabChangedListener onBeforeTabChangedListener;

    public MIATabHost(Context context) {
        this(context, null);
    }

    public MIATabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never calls super, so without a listener this does nothing. A switch happens only if the
     * listener calls setCurrentTabForced.
     */
    @Override
    public void setCurrentTab(int index) {
        if (onBeforeTabChangedListener != null)
        {
            onBeforeTabChangedListener.onBeforeTabChanged(index);
        }
    }

    public void setCurrentTabForced(int index) {
        super.setCurrentTab(index);
    }

    public void setOnBeforeTabChangedListener(OnBeforeTabChangedListener onBeforeTabChangedListener) {
        this.onBeforeTabChangedListener = onBeforeTabChangedListener;
    }

    public OnBeforeTabChangedListener getOnBeforeTabChangedListener() {
        return onBeforeTabChangedListener;
    }

    interface OnBeforeTabChangedListener {
        public void onBeforeTabChanged(int index);
    }
}
