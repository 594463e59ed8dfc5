/*
 * Drives the main activity to its mall page and checks that the banner, the brand grid and the
 * series groups are filled, and that tapping each of them starts the expected screen with the
 * expected extras. mall() clicks the second sub-navigation child, confirms the view pager moved to
 * page 1 and returns the mall container. Every test calls mall() first, and that call also sets
 * the main field that query() and the intent checks read. query() takes the next started intent,
 * checks its target class and flattens its QueryBean extra into one "code name" string. The tests
 * reach series groups by child index in the container: index 2 is the 都市系列 group and index 3 the
 * 文艺系列 group.
 */
package com.lannoza.bmy.app.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.clens.ClensListActiity_;
import com.lannoza.bmy.app.activity.goods.frames.FrameListActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.goods.story.StoryActvity_;
import com.lannoza.bmy.app.activity.main.MainActivity_;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import org.junit.Test;

/** The mall page of MainActivity: banners, brand grid and series groups (goods_banners, series_series). */
public class MallCenterActivityTest extends AppTest {

	/**
	 * Set only by mall(). query() and every shadowOf(main) call read it, so they work only after
	 * mall() has run in the same test.
	 */
	private MainActivity_ main;

	/** Starts MainActivity and taps "商城" in its sub navigation. */
	private ViewGroup mall() throws Exception {
		main = start(MainActivity_.class, new Intent());
		// Child 1 of the sub navigation is the mall tab. The pager check on the next line makes a
		// wrong tab fail here, not later as a null container.
		click(((ViewGroup) main.findViewById(R.id.main_subnav)).getChildAt(1));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		return main.findViewById(R.id.mall_center_container);
	}

	/** The started activity's class and its "query" extra as "code name". */
	private String query(Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls check starts
		// in the order they happened. If nothing was started, intent is null and the next line
		// throws.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The cast holds only if the "query" extra is a QueryBean. The result is the code and the
		// name joined by one space, e.g. "F00501 品牌一".
		QueryBean qb = (QueryBean) intent.getSerializableExtra("query");
		return qb.getCode() + " " + qb.getName();
	}

	@Test
	public void storyBannerOpensStory() throws Exception {
		ViewGroup mall = mall();
		ViewPager banner = mall.findViewById(R.id.mall_banner);
		// The banner has 3 pages and the pointer row has 3 children, one dot per page.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) mall.findViewById(R.id.mall_banner_pointer)).getChildCount());
		assertEquals(8, ((GridView) mall.findViewById(R.id.cate_brand)).getCount());
		assertEquals("都市系列", ((TextView) mall.getChildAt(2).findViewById(R.id.group_title_text)).getText());
		assertEquals("文艺系列", ((TextView) mall.getChildAt(3).findViewById(R.id.group_title_text)).getText());

		click(banner.getChildAt(1)); // 新品上架, type D00201
		// A null intent shows that this banner starts nothing. Checking it before the next click
		// keeps that result apart from the story banner's start.
		assertNull(shadowOf(main).getNextStartedActivity());
		click(banner.getChildAt(0)); // 简单生活, type D00204
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StoryActvity_.class.getName(), intent.getComponent().getClassName());
		// The default of 0 makes a missing "type" extra fail, instead of passing by chance.
		assertEquals(1, intent.getIntExtra("type", 0));
		assertEquals("F01101", intent.getStringExtra("key"));
	}

	@Test
	public void brandGridOpensFramesOrLenses() throws Exception {
		GridView brands = mall().findViewById(R.id.cate_brand);
		// Position and id are both the index. The grid item at 1 opens the frame list and the item
		// at 5 opens the contact lens list.
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		assertEquals("F00501 品牌一", query(FrameListActivity_.class));
		brands.performItemClick(brands.getChildAt(5), 5, 5);
		assertEquals("H00201 品牌四", query(ClensListActiity_.class));
	}

	@Test
	public void seriesGroupOpensGoodsListsAndStory() throws Exception {
		View group = mall().getChildAt(2);
		GridView goods = group.findViewById(R.id.grid_items);
		TextView count = group.findViewById(R.id.group_title_count);
		// The title count is the grid's item count in brackets; 6 items would read "(6)".
		assertEquals("(" + goods.getCount() + ")", count.getText());
		assertTrue(((TextView) group.findViewById(R.id.group_title_price)).getText().toString().startsWith("￥"));
		ImageView media = group.findViewById(R.id.group_media_image);
		// settle is given the same condition the next line asserts, so the test waits on the image
		// before reading it.
		settle(() -> media.getDrawable() != null);
		assertNotNull(media.getDrawable());

		goods.performItemClick(goods.getChildAt(0), 0, 0);
		// The expected oids come from the adapter's own item 0, so the test does not depend on
		// which goods the group holds.
		GoodsBean good = (GoodsBean) goods.getItemAtPosition(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals(good.getGoodsoid(), intent.getStringExtra("goodsoid"));
		assertEquals(good.getGoodsosid(), intent.getStringExtra("goodsosid"));

		ViewGroup footer = group.findViewById(R.id.grid_footer);
		click(footer.getChildAt(0));
		// The footer's first child queries by shape, not by series.
		assertEquals("F00204 方形", query(FrameListActivity_.class));
		click(group.findViewById(R.id.group_title));
		// The group title opens the frame list for the series itself, and its code F01101 is also
		// the story key the story banner sends.
		assertEquals("F01101 都市系列", query(FrameListActivity_.class));
		click(group.findViewById(R.id.group_media_subimg));
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StoryActvity_.class.getName(), intent.getComponent().getClassName());
		// The media sub-image opens the story with the same key as the title's query code.
		assertEquals("F01101", intent.getStringExtra("key"));
	}

	@Test
	public void videoMediaPlaysOnCoverTap() throws Exception {
		View group = mall().getChildAt(3);
		// In this group the media shows a video, so the image view is gone and the video container
		// is visible.
		assertEquals(View.GONE, group.findViewById(R.id.group_media_image).getVisibility());
		assertEquals(View.VISIBLE, group.findViewById(R.id.group_media_video).getVisibility());
		ImageView cover = group.findViewById(R.id.video_cover);
		VideoView video = group.findViewById(R.id.series_video);
		settle(() -> cover.getDrawable() != null);
		assertNotNull(cover.getDrawable());

		// Tapping the cover starts playback and makes the cover INVISIBLE, so it keeps its place
		// in the layout. Tapping the video brings the cover back.
		click(cover);
		assertTrue(video.isPlaying());
		assertEquals(View.INVISIBLE, cover.getVisibility());
		click(video);
		assertEquals(View.VISIBLE, cover.getVisibility());
	}
}
