/*
 * Shows a fixed pair of text strings as swipeable pages in a ViewPager. afterViews fills descs and
 * then sets the inner adapter. The adapter reads descs for its page count and creates one
 * full-size black TextView per page when the pager asks for it.
 */
package com.lannoza.bmy.app.activity.goods;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmySupportFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.banner_desc_fragment)
public class BannerDescFragment extends BaseBmySupportFragment {

    private final String TAG = "BannerDescFragment";

    @ViewById(R.id.banner_desc_viewpager)
    protected ViewPager bannerDesc;

    /**
     * Page texts, filled in afterViews before the adapter is set. getCount treats a null or empty
     * list as zero pages.
     */
    private List<String> descs;

    @AfterViews
    public void afterViews() {

        descs = new ArrayList<String>();
        descs.add("xxxxxxxxxxxx");
        descs.add("bbbbbbbbbbbbb");

        bannerDesc.setAdapter(new BannerDescPagerAdapter());


    }

    class BannerDescPagerAdapter extends PagerAdapter {

        private DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

        private boolean isInit;

        public BannerDescPagerAdapter() {
        }

        @Override
        public int getCount() {
            return LangUtils.isEmpty(descs) ? 0 : descs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new TextView is built for every page. The returned view is itself the page key,
            // and isViewFromObject matches it by identity.
            TextView desc = new TextView(container.getContext());
            desc.setTextColor(Color.BLACK);
            desc.setLayoutParams(new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT));

            desc.setText(descs.get(position));
            container.addView(desc);

            return desc;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Child order does not follow page positions, so remove the page view itself
            container.removeView((View) object);
        }
    }


}
