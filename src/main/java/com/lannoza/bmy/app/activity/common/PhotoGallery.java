/*
 * Full-screen, swipeable viewer for a list of goods images that opens at a chosen index.
 * afterViews reads the "photos" list and the "actived" start index from the Intent, attaches the
 * inner pager adapter and jumps to that index. The adapter reads the activity's photos field
 * directly. It creates one PhotoView per page and fills it asynchronously through the shared image
 * loader. Pages the ViewPager discards are removed from the container in destroyItem.
 */
package com.lannoza.bmy.app.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

@EActivity(R.layout.photo_gallery)
public class PhotoGallery extends BaseBmyFragmentActivity {
    private static final String TAG = "PhotoGallery";

    private GalleryPagerAdapter adapter;
    /**
     * Set once in afterViews and read by the adapter; it stays null if the caller sent no "photos"
     * extra.
     */
    private ArrayList<GoodsImageBean> photos;
    @ViewById(R.id.gallery)
    protected ViewPager gallery;

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        photos = (ArrayList<GoodsImageBean>) intent.getSerializableExtra("photos");
        // The default of 0 opens the first photo when the caller gives no start index.
        int actived = intent.getIntExtra("actived", 0);
        adapter = new GalleryPagerAdapter();
        gallery.setAdapter(adapter);
        // This is called after setAdapter so the pager knows the page count; ViewPager clamps an
        // index outside 0..count-1 to the nearest page.
        gallery.setCurrentItem(actived);
    }

    @Override
    public void onResponse(Object response, int type) {
        super.onResponse(response, type);

    }


    class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Gives zero pages when photos is null or empty, so instantiateItem is never asked to
            // index into a missing list.
            return LangUtils.isEmpty(photos) ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The PhotoView is returned before its image arrives; the listener fills it in once
            // loading ends.
            final PhotoView photo = new PhotoView(container.getContext());
            getImageLoader().loadImage(photos.get(position).getImagefile(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // When LangUtils reports the bitmap empty, the placeholder drawable is shown
                    // so the page is not left blank.
                    if (LangUtils.isEmpty(loadedImage)) {
                        photo.setImageResource(R.drawable.bmy_ic_empty);
                    } else {
                        photo.setImageBitmap(loadedImage);
                    }
                }
            });
            // The view is added to the container before it is returned because destroyItem later
            // removes the same object from that container.
            container.addView(photo, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photo;
        }
    }
}
