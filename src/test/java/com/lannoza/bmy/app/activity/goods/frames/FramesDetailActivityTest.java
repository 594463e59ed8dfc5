/*
 * Robolectric tests of the frames detail screen, opened with a goods oid, a package lens oid and
 * detail type 2005. They check the detail's name, price, lenses and comments, then follow the
 * screens it asks for: lens choice, try-in, gallery, login, collect dialog and order, feeding
 * results back through receiveResult. A goods oid the store lacks must give a toast and finish the
 * screen.
 */
package com.lannoza.bmy.app.activity.goods.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.PhotoGallery_;
import com.lannoza.bmy.app.activity.customer.ChooseLoginTypeActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.lens.LensActivity_;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.app.activity.order.frame.FrameOrderActvity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;
import com.lannoza.bmy.library.bean.goods.GoodsImageBean;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 镜架详情: doc, lens, comments and recommendations from the stand-in; more lenses, try-in, gallery, collect and buy. */
public class FramesDetailActivityTest extends AppTest {

	/**
	 * F11 is the frame under test and L1 its package lens.
	 */
	private static final String F11 = "fd000000000000000000000000000011", L1 = "1e500000000000000000000000000001";

	/** As FrameListFragment opens a card of the grid. */
	private static FramesDetailActivity_ open(String oid) throws Exception {
		return start(FramesDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FramesDetailActivity_.class)
				.putExtra("goodsoid", oid).putExtra("goodsosid", L1).putExtra("inDetailType", 2005));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int count(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	/** The screen the activity started last, of that type. */
	private static Intent started(Activity a, Class<?> type) {
		// Takes the next started intent off the queue and checks its target class.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity started last for a result, of that type and request code. */
	private static Intent asked(Activity a, Class<?> type, int code) {
		// Takes the next intent started for a result and checks both target class and request
		// code.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.intent.getComponent().getClassName());
		assertEquals(code, asked.requestCode);
		return asked.intent;
	}

	@Test
	public void moreLensesChangesThePriceAndBuyOrdersIt() throws Exception {
		login();
		FramesDetailActivity_ a = open(F11);
		assertEquals("经典方框眼镜", text(a, R.id.detail_goods_info_name));
		// The first shown price is 499.0, with three lenses, two comments and a count of three
		// commenters.
		assertEquals("499.0", text(a, R.id.goods_price_total));
		assertEquals(3, count(a, R.id.detail_lenses));
		assertEquals(2, count(a, R.id.comments_container));
		assertEquals("(评论人数3人)", text(a, R.id.goods_eva));

		click(a, R.id.more_lenses);
		// More lenses asks LensActivity_ for a result with code 3001, passing the current lens.
		Intent lenses = asked(a, LensActivity_.class, 3001);
		assertEquals(L1, ((GoodsBean) lenses.getSerializableExtra("goods")).getGoodsoid());
		// The chosen lens is read from the store row and turned into a GoodsBean with Gson, as the
		// result extra.
		GoodsBean l4 = new Gson().fromJson(Store.find("goods", "goodsoid", "1e500000000000000000000000000004"), GoodsBean.class);
		shadowOf(a).receiveResult(lenses, Activity.RESULT_OK, new Intent().putExtra("goods", l4));
		// The total follows the chosen lens: 499 minus the package lens at 100 plus 880 gives
		// 1279.
		assertEquals("1279.0", text(a, R.id.goods_price_total));
		assertEquals(4, count(a, R.id.detail_lenses));
		// the package lens 1.56 (100) against the chosen 1.74 (880)
		View cheaper = ((ViewGroup) a.findViewById(R.id.detail_lenses)).getChildAt(0);
		// The saving is 880 minus 100, which is 780.
		assertEquals("省 RMB 780.0", ((TextView) cheaper.findViewById(R.id.lens_choose_item_price)).getText().toString());

		click(a, R.id.buy);
		Intent order = started(a, FrameOrderActvity_.class);
		assertEquals("经典方框眼镜", order.getCharSequenceExtra("goodsTitle").toString());
		assertEquals("1279.0", order.getCharSequenceExtra("goodsCost").toString());
		assertEquals("1.74 变色镜片", order.getCharSequenceExtra("goodsLens").toString());
		assertEquals(F11, order.getStringExtra("oid"));
		assertEquals(l4.getGoodsoid(), order.getStringExtra("soid"));
		// The order's url points at the frame's first image.
		assertTrue(order.getStringExtra("url").endsWith("f11-1.png"));
	}

	@Test
	public void docSwitchAndTryInReloadTheDetail() throws Exception {
		FramesDetailActivity_ a = open(F11);
		GridView docs = a.findViewById(R.id.detail_docs);
		// Picking another doc reloads the detail, so settle() waits before the price is read.
		docs.performItemClick(docs.getChildAt(1), 1, 1);
		settle();
		assertEquals("519.0", text(a, R.id.goods_price_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_comments).getVisibility());
		docs.performItemClick(docs.getChildAt(0), 0, 0);
		settle();
		assertEquals(2, count(a, R.id.comments_container));

		click(a, R.id.compare);
		// Compare saves the goods list for try-in in shared preferences as JSON, with F11 first.
		String tried = (String) SharedPreferenceHelper.getInstance(a).getValue("TRY_GOODS_LIST");
		assertEquals(F11, new Gson().<List<GoodsBean>>fromJson(tried, new TypeToken<List<GoodsBean>>() {}.getType()).get(0).getGoodsoid());
		Intent tryIn = asked(a, TryInActivity.class, 2001);
		assertEquals(2, tryIn.getIntExtra("tryInPosition", 0));
		// The try-in result carries a new frame and lens, and the screen reloads the detail with
		// them.
		shadowOf(a).receiveResult(tryIn, Activity.RESULT_OK,
				new Intent().putExtra("goodsoid", "fd000000000000000000000000000021").putExtra("goodsosid", "1e500000000000000000000000000002"));
		settle();
		assertEquals("轻盈圆框眼镜", text(a, R.id.detail_goods_info_name));
		assertEquals("559.0", text(a, R.id.goods_price_total));
		assertEquals(1, count(a, R.id.comments_container));
		assertEquals(2, count(a, R.id.detail_lenses)); // its own package lenses
	}

	@SuppressWarnings("unchecked")
	@Test
	public void bannerOpensGalleryAndRecommendationItsDoc() throws Exception {
		FramesDetailActivity_ a = open(F11);
		// Tapping the first banner page opens the gallery at index 0.
		click(((ViewPager) a.findViewById(R.id.goods_detail_img_view_pager)).getChildAt(0));
		Intent gallery = started(a, PhotoGallery_.class);
		assertEquals(0, gallery.getIntExtra("actived", -1));
		// The first photo passed has image order 3.
		assertEquals(3, ((List<GoodsImageBean>) gallery.getSerializableExtra("photos")).get(0).getImageorder());

		GridView recommend = a.findViewById(R.id.detail_recommend);
		recommend.performItemClick(recommend.getChildAt(0), 0, 0);
		assertEquals("fd000000000000000000000000000021", started(a, FramesDetailActivity_.class).getStringExtra("goodsoid"));
	}

	@Test
	public void collectNeedsLoginAndUnknownGoodsCloses() throws Exception {
		FramesDetailActivity_ a = open(F11);
		click(a, R.id.collect_container);
		// Collect without login asks ChooseLoginTypeActivity_ with code 1008 and type 0.
		Intent login = asked(a, ChooseLoginTypeActivity_.class, 1008);
		assertEquals(0, login.getIntExtra("type", -1));
		login();
		// Once logged in, the login result continues the collect and opens DialogActivity_ with
		// the goods.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null); // the login resumes with the collect
		assertEquals(F11, ((GoodsBean) started(a, DialogActivity_.class).getSerializableExtra("goods")).getGoodsoid());

		// An oid not in the store gives the "goods not found" toast and the screen finishes.
		FramesDetailActivity_ none = open("fd000000000000000000000000000099");
		assertEquals("商品不存在", toast());
		assertTrue(none.isFinishing());
	}
}
