/*
 * Pager adapter over a list of platform Fragments, with the page count taken from the list size.
 */
package com.lannoza.bmy.app.adapter.favor;

import android.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Pager over the favor tab fragments (hot, recommend, mine).
 */
public class FavorMainPagerAdapter extends PagerAdapter {

    private List<Fragment> fragments;

    public FavorMainPagerAdapter(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object is a Fragment, and a view belongs to it only when it is that fragment's
        // root view.
        return ((Fragment) obj).getView() == view;
    }
}
