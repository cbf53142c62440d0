package com.zentetix.framework.social;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Feeds the page fragments of the share sheet to its pager, one page per component.
 */
public class ShareAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SharePageComponent> data;

    public ShareAdapter(FragmentManager fragmentManager, ArrayList<SharePageComponent> data) {
        super(fragmentManager);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        return data.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
