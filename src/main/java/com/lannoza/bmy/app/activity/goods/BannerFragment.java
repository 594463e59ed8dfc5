/*
 * Shows a swipeable banner of three remote images in a ViewPager. afterViews fills imgs and sets
 * the inner adapter. Each page inflates an ImageView and hands it to the base fragment's image
 * loader. When the first image finishes loading, the pager's height is set from that bitmap's
 * aspect ratio, so the banner's size follows whichever image arrives first.
 */
package com.lannoza.bmy.app.activity.goods;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmySupportFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.banner_fragment)
public class BannerFragment extends BaseBmySupportFragment {

    private final String TAG = "BannerFragment";

    @ViewById(R.id.banners)
    protected ViewPager banners;

    /**
     * Image URLs indexed by page position; getCount returns 0 when the list is null or empty.
     */
    private List<String> imgs;

    @AfterViews
    public void afterViews() {

        imgs = new ArrayList<String>();
        imgs.add("http://app.example:8090/bmyImages/bmyimgs/home/super1.jpg");
        imgs.add("http://app.example:8090/bmyImages/bmyimgs/home/super2.jpg");
        imgs.add("http://app.example:8090/bmyImages/bmyimgs/frames/cjbl/402881ec4d2d148b014d2d191c4d0014-0.jpg");


        banners.setAdapter(new BannerPagerAdapter());


    }

    class BannerPagerAdapter extends PagerAdapter {

        private DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

        /**
         * Set after the first completed load, so the pager is resized once per adapter, not once
         * per image.
         */
        private boolean isInit;

        public BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            return LangUtils.isEmpty(imgs) ? 0 : imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so layout attributes on the item layout's root are not
            // applied here. The view is attached by container.addView below.
            ImageView iv = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.banner_pager_item, null);
            getImageLoader().displayImage(imgs.get(position), iv, LangUtils.getDisplayImageOptions(true), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {


                    // Example: a 1080-pixel-wide screen and a 750x300 bitmap give 1080 * 300 / 750
                    // = 432 pixels. Multiplying before dividing keeps precision in integer
                    // arithmetic.
                    if (!isInit) {

                        // Fit the pager height to the first image's aspect ratio at full screen width
                        banners.getLayoutParams().height = metrics.widthPixels * bitmap.getHeight() / bitmap.getWidth();
                        banners.invalidate();
                        isInit = true;

                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }


            });
            // Animates to full opacity and scale over one second; this is only visible if the
            // inflated item starts below those values.
            iv.animate().alpha(1).scaleY(1).scaleX(1).setDuration(1000);
            container.addView(iv);

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Child order does not follow page positions, so remove the page view itself
            container.removeView((View) object);
        }
    }


}
