/*
 * Serves the pages of a support-library FragmentPagerAdapter from a fixed list, while the base
 * class and FragmentManager attach, detach and keep the fragments.
 */
package com.lannoza.bmy.app.adapter.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager whose pages are the given fragments, in list order.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the list directly; the base class calls this only when the manager
        // does not already hold a fragment for that position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
