/*
 * Callbacks that controls forward to their owner: taps, and editor actions whose boolean result
 * reports whether they were handled.
 */
package com.zentetix.framework.components.uicontrol;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public interface UIActions{
    void uiOnClicked(View v);
    boolean uiOnEditorAction(TextView v, int actionId, KeyEvent event);
}
