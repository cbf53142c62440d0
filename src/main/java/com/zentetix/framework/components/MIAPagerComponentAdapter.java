/*
 * Supplies one page per component container, taking them from the given list, which the adapter
 * keeps without copying.
 */
package com.zentetix.framework.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One page per child component container of a pager component, in the given order.
 */
public class MIAPagerComponentAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<MIABaseComponentContainer> pages;

    public MIAPagerComponentAdapter(FragmentManager fm, ArrayList<MIABaseComponentContainer> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the container stored at that position itself.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return pages == null ? 0 : pages.size();
    }
}
