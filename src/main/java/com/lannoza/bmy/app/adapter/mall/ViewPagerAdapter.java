/*
 * Banner pager that shows ready-made ImageViews. instantiateItem adds the view at that position to
 * the container at full size and returns it as the page key, and destroyItem removes it again.
 */
package com.lannoza.bmy.app.adapter.mall;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Banner pager. Each page is one of the given image views.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<ImageView> list;

    public ViewPagerAdapter(List<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return obj == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave the container before it can be added again, because a view can have
        // only one parent.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView v = list.get(position);
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return v;
    }
}
