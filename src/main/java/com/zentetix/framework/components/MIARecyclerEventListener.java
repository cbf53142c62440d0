/*
 * Callback for clicks and long clicks on recycler item views.
 */
package com.zentetix.framework.components;

import android.view.View;

public interface MIARecyclerEventListener {
    public void onItemViewClicked(View view);
    public void onItemViewLongClicked(View view);
}
