/*
 * Passes three goods images to the photo gallery with actived 1. The pager must open on that page,
 * then move to page 2 and show its image once the loader delivers it. The shown helper finds the
 * page whose left edge equals the pager's scroll offset, which is the page in view.
 */
package com.lannoza.bmy.app.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The banner photos of a detail page, one a page. */
public class PhotoGalleryTest extends AppTest {

	@Test
	public void startsAtTheChosenPhotoAndSwipes() throws Exception {
		String images = "http://203.0.113.5:8090/bmyImages/bmyimgs/goods/";
		ArrayList<GoodsImageBean> photos = new Gson().fromJson("[{imageorder:3,imagefile:'" + images + "f11-1.png'},{imageorder:4,imagefile:'"
				+ images + "f12-1.png'},{imageorder:5,imagefile:'" + images + "f21-1.png'}]", new TypeToken<ArrayList<GoodsImageBean>>() {}.getType());
		PhotoGallery_ a = start(PhotoGallery_.class, new Intent(RuntimeEnvironment.getApplication(), PhotoGallery_.class)
				.putExtra("photos", photos).putExtra("actived", 1));
		ViewPager gallery = a.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getCurrentItem());
		// ViewPager keeps one page on each side of the current one by default, so page 1 with
		// pages 0 and 2 gives three children.
		assertEquals(3, gallery.getChildCount());
		gallery.setCurrentItem(2);
		// Image loading finishes later than the page change, so the test settles until the visible
		// page has a drawable.
		settle(() -> shown(gallery).getDrawable() != null);
		assertEquals(2, gallery.getCurrentItem());
		assertNotNull(shown(gallery).getDrawable());
		// At the last page only page 1 is a neighbour, so page 0 is removed and two children
		// remain.
		assertEquals(2, gallery.getChildCount());
	}

	/** The page in view. */
	private static ImageView shown(ViewPager gallery) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) {
				return (ImageView) gallery.getChildAt(i);
			}
		}
		// Null when no child lines up with the scroll offset, for example during a scroll; the
		// settle lambda above would then throw NullPointerException.
		return null;
	}
}
