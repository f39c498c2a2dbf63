/*
 * Backs a ViewPager with a list of fragments; the page count and each page come straight from that
 * list, in its order.
 */
package com.fentedex.battery.sns.model.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments set by setContents, in their order.
 */
public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> contents = new ArrayList<Fragment>();

    public HistoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only the reference is replaced; the pager learns of the change when notifyDataSetChanged is
     * called.
     */
    public void setContents(ArrayList<Fragment> contents) {
        this.contents = contents;
    }

    @Override
    public Fragment getItem(int position) {
        return contents.get(position);
    }

    @Override
    public int getCount() {
        return contents.size();
    }
}
