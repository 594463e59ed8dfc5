/*
 * Drives the home tab of ExpMainActivity_ under Robolectric against the rows in the backend Store,
 * checking which screen each tile starts and with which extras. Each test gets a newly started
 * activity from openHome. Tests that need different home data swap row 0 of the "homes" table
 * through home(...), start the activity again, and put the original row back in a finally block,
 * so later tests still see the seeded data. The helpers hot, text and scan find hot-goods rows by
 * their GoodsBean tag, read TextViews, and run the menu's scanner round trip, while click, start,
 * toast, settle and login come from AppTest.
 */
package com.lannoza.bmy.app.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.GoodsCoverActivity_;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.activity.goods.clens.ClensDetailActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.base.library.activity.qrcode.CaptureActivity;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home tab of the main screen, loaded from home_home. */
public class CollegeSenceMainTest extends AppTest {

	/**
	 * goodsoid values of a frame item and a contact-lens item that must both appear among the hot
	 * goods; hot() finds rows by these values, not by position.
	 */
	private static final String FRAME = "fd000000000000000000000000000011";
	private static final String CLENS = "c1e00000000000000000000000000001";

	private Activity main;

	@Before
	public void openHome() throws Exception {
		// Runs before every test, so each test begins with a fresh main screen; tests that replace
		// the home row have to start it again after the swap.
		main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
	}

	@Test
	public void topAndRarityOpenCoverListOrBrowser() throws Exception {
		// getNextStartedActivity pops the oldest unread started intent, so each read has to follow
		// its own click in the same order.
		click(main, R.id.topFirst);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsCoverActivity_.class.getName(), list.getComponent().getClassName());
		assertEquals("F00101", list.getStringExtra("assigned"));
		assertEquals("F", list.getStringExtra("cate"));
		// The default of 1 makes this assertion fail when the "type" extra is missing, instead of
		// passing on a default of 0.
		assertEquals(0, list.getIntExtra("type", 1));
		click(main, R.id.price_comparison_second);
		list = shadowOf(main).getNextStartedActivity();
		assertEquals("H00201", list.getStringExtra("assigned"));
		assertEquals("C", list.getStringExtra("cate"));
		// Unlike the first two tiles, the third price comparison starts an ACTION_VIEW intent for
		// a URL rather than the cover list.
		click(main, R.id.price_comparison_third);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://brand.example/u00101", browser.getDataString());
	}

	@Test
	public void flashSaleCountsDownAndOpensOnlyWhileLive() throws Exception {
		// The two flash-sale views are found by the raw ids 666 and 667; live is the running sale,
		// and over is the one that has ended.
		ViewGroup live = main.findViewById(666);
		String clock = text(live, R.id.flash_sale_hour) + text(live, R.id.flash_sale_minute) + text(live, R.id.flash_sale_second);
		// The clock is six digits in hhmmss order: the regex allows an hour of 00 or 01 and
		// minutes and seconds of 00 to 59, and all zeros is rejected so the countdown must still
		// be running. For example, "013015" passes, and both "000000" and "020000" fail.
		assertTrue(clock, clock.matches("0[01][0-5]\\d[0-5]\\d") && !clock.equals("000000"));
		click(live);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("fd000000000000000000000000000031", detail.getStringExtra("goodsoid"));
		assertEquals("1e500000000000000000000000000003", detail.getStringExtra("goodsosid"));
		ViewGroup over = main.findViewById(667);
		assertEquals("秒杀已结束", text(over, R.id.flash_sale_status));
		click(over);
		assertEquals("秒杀已结束，请等待下一轮秒杀", toast());
		// null here proves that tapping the ended sale only shows the toast and starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void superAndRecommendOpenDetails() throws Exception {
		click(((ViewGroup) main.findViewById(R.id.sales)).getChildAt(0));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(FRAME, detail.getStringExtra("goodsoid"));
		ViewGroup recommend = (ViewGroup) ((ViewGroup) main.findViewById(R.id.week_recommends)).getChildAt(1);
		assertEquals("本周推荐：日抛透明隐形眼镜", text(recommend, R.id.recommend_desc));
		click(recommend);
		detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ClensDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("c1e00000000000000000000000000002", detail.getStringExtra("goodsoid"));
	}

	@Test
	public void hotGoodsShowFiguresAndOpenDetailByCategory() throws Exception {
		ViewGroup frame = hot(FRAME);
		assertEquals("经典方框眼镜", text(frame, R.id.hot_goods_title));
		assertEquals("399.0", text(frame, R.id.hot_goods_lprice));
		assertEquals("599.0", text(frame, R.id.hot_goods_mprice));
		// The expected sale count is read from the stored row's totalsales and wrapped in
		// parentheses, so the test follows the store and does not fix a number.
		assertEquals("(" + Store.find("goods", "goodsoid", FRAME).get("totalsales").getAsInt() + ")", text(frame, R.id.sale_count));
		assertEquals("(3)", text(frame, R.id.eva_count));
		click(frame);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(FRAME, detail.getStringExtra("goodsoid"));
		assertEquals("1e500000000000000000000000000001", detail.getStringExtra("goodsosid"));
		// The lens row opens ClensDetailActivity_ while the frame row opens FramesDetailActivity_,
		// so the detail screen is chosen for each row by its goods category.
		click(hot(CLENS));
		detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ClensDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(CLENS, detail.getStringExtra("goodsoid"));
	}

	@Test
	public void showButtonAddsToCompare() throws Exception {
		ViewGroup clens = hot(CLENS);
		// On the lens row, show_button leaves add_to_compare GONE, so only the frame row is used
		// to add to the compare list.
		click(clens.findViewById(R.id.show_button));
		assertEquals(View.GONE, clens.findViewById(R.id.add_to_compare).getVisibility());
		ViewGroup frame = hot(FRAME);
		click(frame.findViewById(R.id.show_button));
		assertEquals(View.VISIBLE, frame.findViewById(R.id.buttons).getVisibility());
		// Opening the frame row's buttons does not hide the lens row's item_footer.
		assertEquals(View.VISIBLE, clens.findViewById(R.id.item_footer).getVisibility());
		click(frame.findViewById(R.id.add_to_compare));
		assertEquals(View.GONE, frame.findViewById(R.id.buttons).getVisibility());
		// The compare list is kept in SharedPreferences under TRY_GOODS_LIST; only a substring
		// check is made, so its format is not pinned.
		String compared = (String) SharedPreferenceHelper.getInstance(main).getValue("TRY_GOODS_LIST");
		assertTrue(compared, compared.contains(FRAME));
	}

	@Test
	public void addToFavorAsksLoginThenOpensGroups() throws Exception {
		ViewGroup frame = hot(FRAME);
		click(frame.findViewById(R.id.show_button));
		// Before login, add_to_favor starts the LOG_IN action with type 1 instead of the groups
		// dialog.
		click(frame.findViewById(R.id.add_to_favor));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.renrorel.vane.customer.LOG_IN", intent.getAction());
		assertEquals(1, intent.getIntExtra("type", 0));
		// After login, the same two taps start DialogActivity_, which carries the row's GoodsBean
		// under "goods".
		login();
		click(frame.findViewById(R.id.show_button));
		click(frame.findViewById(R.id.add_to_favor));
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals(FRAME, ((GoodsBean) intent.getSerializableExtra("goods")).getGoodsoid());
	}

	@Test
	public void menuScanOpensAnAccessoryCodeAndNothingForANonGoodsCode() throws Exception {
		Intent accessory = scan("bmy://bom/A/acc00000000000000000000000000001");
		assertEquals(AccessoryDetailActivity_.class.getName(), accessory.getComponent().getClassName());
		assertEquals("acc00000000000000000000000000001", accessory.getStringExtra("goodsoid"));
		assertNull(scan("http://shop.example/not-a-goods-code"));
	}

	/** Three tops, two price comparisons and no recommendations: the page shows what it has. */
	@Test
	public void shortListsShowWhatTheyHave() throws Exception {
		// Removes index 4 before index 3 so the first removal does not shift the second; this
		// leaves three tops, removing index 2 leaves two rarity entries, and dropping "recommend"
		// leaves none.
		JsonObject home = home(h -> {
			h.getAsJsonArray("top").remove(4);
			h.getAsJsonArray("top").remove(3);
			h.getAsJsonArray("rarity").remove(2);
			h.remove("recommend");
		});
		try {
			// Started again because openHome already loaded the original row.
			main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
			assertEquals(0, ((ViewGroup) main.findViewById(R.id.week_recommends)).getChildCount());
			click(main, R.id.topThird);
			assertEquals("H008", shadowOf(main).getNextStartedActivity().getStringExtra("assigned"));
			click(main, R.id.price_comparison_second);
			assertEquals("H00201", shadowOf(main).getNextStartedActivity().getStringExtra("assigned"));
		} finally {
			// Restores the original row even when an assertion fails, since Store is shared with
			// the tests that run after this one.
			Store.table("homes").set(0, home);
		}
	}

	/** home_home failing on the server: the error toast, and the progress dialog closes. */
	@Test
	public void failedHomeClosesTheProgressDialog() throws Exception {
		// A home row without "limited" is expected to make the home_home load fail and show the
		// error toast.
		JsonObject home = home(h -> h.remove("limited"));
		try {
			main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
			assertEquals("糟糕，出错了。。请稍后再试。", toast());
			// Every dialog shown so far must be closed; if none was shown, the loop passes
			// trivially.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
		} finally {
			Store.table("homes").set(0, home);
		}
	}

	/** Puts a changed copy of the home in the store and returns the original. */
	private static JsonObject home(Consumer<JsonObject> change) {
		// The untouched original is returned and a deep copy is changed and stored, so the caller
		// can put the original back with set(0, home).
		JsonObject home = Store.table("homes").get(0);
		JsonObject changed = home.deepCopy();
		change.accept(changed);
		Store.table("homes").set(0, changed);
		return home;
	}

	/** Picks the menu's first item (scan) and lets the scanner return the code. */
	private Intent scan(String code) throws Exception {
		// Tapping bmy_setting_container opens a popup whose content is a ListView, and position 0
		// in it is clicked.
		click(main.findViewById(R.id.bmy_setting_container));
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 0, 0);
		// Robolectric keeps for-result starts and plain starts in separate queues; the scanner
		// start is read from both, so the final getNextStartedActivity returns only what the scan
		// result starts.
		ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(9001, scanner.requestCode);
		// Delivers RESULT_OK with the "qrcode" extra back to the activity, and settle() lets the
		// resulting work finish before the started intent is read.
		shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", code));
		settle();
		return shadowOf(main).getNextStartedActivity();
	}

	private ViewGroup hot(String goodsoid) {
		// Rows are matched by the goodsoid of their GoodsBean tag, so the order of the hot goods
		// does not matter; an AssertionError is thrown when no row matches.
		ViewGroup hot = main.findViewById(R.id.hot_goods);
		for (int i = 0; i < hot.getChildCount(); i++) {
			if (((GoodsBean) hot.getChildAt(i).getTag()).getGoodsoid().equals(goodsoid)) {
				return (ViewGroup) hot.getChildAt(i);
			}
		}
		throw new AssertionError("no hot goods " + goodsoid);
	}

	private static String text(View parent, int id) {
		// Throws if the id is missing under parent or the view is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
