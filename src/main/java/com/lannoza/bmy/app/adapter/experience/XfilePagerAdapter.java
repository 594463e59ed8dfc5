/*
 * Feeds a ViewPager with one page per ExperienceVisionBean. Each page shows the space name and a
 * completion badge chosen from the bean's degree value. Pages are inflated fresh in
 * instantiateItem, added to the container, and returned as their own key. For that reason
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.lannoza.bmy.app.adapter.experience;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.bean.experience.main.ExperienceVisionBean;

import java.util.List;

public class XfilePagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;

    private List<ExperienceVisionBean> list;

    public XfilePagerAdapter(List<ExperienceVisionBean> list, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself, so the key object and the view are one
        // object.
        return obj == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem added, so removing it undoes exactly that
        // add.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.xfile_complete_item, container, false);
        ImageView img = (ImageView) v.findViewById(R.id.complete_img);

        TextView title = (TextView) v.findViewById(R.id.vision_title);
        ExperienceVisionBean vision = list.get(position);
        title.setText(vision.getSpacename());

        int res;
        // Only the exact values 100, 66 and 33 have their own drawables; any other value, for
        // example 50, falls to xfile_percent_0.
        switch (vision.getDegreeperfect()) {
            case 100:
                res = R.drawable.xfile_percent_99;
                break;
            case 66:
                res = R.drawable.xfile_percent_66;
                break;
            case 33:
                res = R.drawable.xfile_percent_33;
                break;
            default:
                res = R.drawable.xfile_percent_0;
                break;

        }

        imageLoader.displayImage("drawable://" + res, img);

        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return v;
    }
}
