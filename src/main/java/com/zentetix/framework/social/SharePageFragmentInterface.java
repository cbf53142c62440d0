package com.zentetix.framework.social;

import android.content.pm.ResolveInfo;

/**
 * How a page of the share grid reports to the sheet that holds it.
 */
public interface SharePageFragmentInterface {

    /**
     * The page has built its grid.
     */
    void onFragmentLoaded();

    /**
     * A target cell of the page was tapped.
     */
    void onIntentClicked(ResolveInfo resolveInfo);
}
