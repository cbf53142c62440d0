package com.zentetix.framework.social;

import android.support.v4.app.Fragment;

/**
 * One page of the share pager: the page fragment and its position.
 */
public class SharePageComponent {

    private SharePageFragment fragment;
    private int index;

    public SharePageComponent(SharePageFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
