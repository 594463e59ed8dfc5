/*
 * Robolectric tests that start the goods cover screen with the cate and assigned extras, drive it
 * through taps, popup picks and simulated pull-ups, then check the list rows, toasts and the
 * intents it starts. Rows added to Store's goods table through add() are remembered in added and
 * removed after each test, so every test starts from the same table. The list helpers turn goods
 * positions into ListView child indexes by allowing for header and footer views. pick and pullUp
 * call settle() so the reload they start has finished before the next assertion reads the list.
 */
package com.lannoza.bmy.app.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.activity.goods.clens.ClensDetailActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The goods lists of the cover screen, started as the home page and the magazines start it. */
public class GoodsCoverActivityTest extends AppTest {

	/**
	 * Rows this test put into the shared goods table; removeGoods deletes exactly these after each
	 * test, even when an assertion failed, so later tests see the table unchanged.
	 */
	private final List<JsonObject> added = new ArrayList<>();

	@After
	public void removeGoods() {
		Store.table("goods").removeAll(added);
	}

	@Test
	public void framesPullUpLoadsNextPageUntilLast() throws Exception {
		// Eleven copies carry only the code j4dpage: the first page shows ten (asserted below),
		// the first pull-up brings page 2 of 2 and the eleventh row, and a second pull-up finds no
		// page left.
		for (int i = 0; i < 11; i++) {
			add("fd000000000000000000000000000011", "j4dpage");
		}
		Activity cover = open("F", "j4dpage");
		ListView list = list(cover);
		// count leaves out header and footer views, so only goods rows are compared.
		assertEquals(10, count(list));
		pullUp(cover);
		assertEquals("2/2", toast());
		assertEquals(11, count(list));
		pullUp(cover);
		assertEquals("已经是最后一页了", toast());
	}

	@Test
	public void priceAndSalesPopupsSortTheList() throws Exception {
		Activity cover = open("F", "F00101");
		click(cover, R.id.price);
		pick(1);
		assertEquals("729.0", text(row(list(cover), 0), R.id.lprice));
		assertTrue(((ViewGroup) cover.findViewById(R.id.price_imgs)).getChildAt(1).isActivated());
		// Choosing a sales order after a price order must clear the price arrow, so the two sorts
		// never show as active together.
		click(cover, R.id.sales);
		pick(1);
		assertEquals("销量(320)", text(row(list(cover), 0), R.id.sale_count));
		assertFalse(((ViewGroup) cover.findViewById(R.id.price_imgs)).getChildAt(1).isActivated());
	}

	@Test
	public void filterPanelReloadsListWithPickedValueAndTags() throws Exception {
		Activity cover = open("C", "H00201");
		click(cover, R.id.btnTitle);
		// Child 1 of the first filter row is opened and its first condition taken; the row's value
		// text then shows the picked value.
		click(((ViewGroup) cover.findViewById(R.id.filter_first)).getChildAt(1));
		click(((ViewGroup) cover.findViewById(R.id.filter_cond_container)).getChildAt(0));
		click(cover, R.id.confirm);
		assertEquals("日抛 ", text(((ViewGroup) cover.findViewById(R.id.filter_first)).getChildAt(1), R.id.filter_val));
		click(cover, R.id.tag_switcher);
		List<View> chips = chips(cover);
		// Tapping every chip tries to pick more than three tags; the fourth is refused with the
		// "at most 3 tags" toast and stays inactive.
		for (View chip : chips) {
			click(chip);
		}
		assertEquals("最多选择3个标签", toast());
		assertFalse(chips.get(3).isActivated());
		click(cover, R.id.confirm);
		// The three chosen tags match no goods, so the reload shows the no-data view and its
		// toast.
		assertEquals(View.VISIBLE, cover.findViewById(R.id.noData).getVisibility());
		assertEquals("暂无相关商品", toast());

		click(cover, R.id.btnTitle);
		click(cover, R.id.tag_switcher);
		// The same first three chips are tapped again; with the panel confirmed this way the list
		// comes back and its first row is the daily contact lens.
		for (View chip : chips.subList(0, 3)) {
			click(chip);
		}
		click(cover, R.id.confirm);
		assertEquals(View.VISIBLE, cover.findViewById(R.id.one_row_container).getVisibility());
		assertEquals("日抛透明隐形眼镜", text(row(list(cover), 0), R.id.goods_title));
	}

	@Test
	public void twoColumnsKeepOneCardPerGoodsAndCardOpensDetail() throws Exception {
		Activity cover = open("C", "H00201");
		// bmy_setting_container switches the column layout, so a row then holds two cards.
		click(cover, R.id.bmy_setting_container);
		assertEquals(2, ((ViewGroup) row(list(cover), 0)).getChildCount());
		click(cover, R.id.catagory);
		// After the category pick only one goods is left, and its row keeps a single card rather
		// than padding a second one.
		pick(1);
		View row = row(list(cover), 0);
		assertEquals(1, ((ViewGroup) row).getChildCount());
		click(row.findViewById(R.id.goods_container));
		assertEquals("c1e00000000000000000000000000004", detail(cover, ClensDetailActivity_.class).getStringExtra("goodsoid"));
		click(cover, R.id.bmy_setting_container);
		// Switching back to one column puts goods_container first in the row again.
		assertEquals(R.id.goods_container, ((ViewGroup) row(list(cover), 0)).getChildAt(0).getId());
	}

	@Test
	public void cardOpensFrameDetailAndFavorAsksLoggedOutUserToLogIn() throws Exception {
		Activity cover = open("F", "F00501");
		View row = row(list(cover), 0);
		click(row.findViewById(R.id.goods_container));
		Intent detail = detail(cover, FramesDetailActivity_.class);
		assertEquals("fd000000000000000000000000000011", detail.getStringExtra("goodsoid"));
		assertEquals("1e500000000000000000000000000001", detail.getStringExtra("goodsosid"));
		// The detail type extra must be 2005 when a frames card opens the detail.
		assertEquals(2005, detail.getIntExtra("inDetailType", 0));
		// show_button is tapped before add_to_favor, which the test reaches only through it.
		click(row.findViewById(R.id.show_button));
		click(row.findViewById(R.id.add_to_favor));
		Intent login = shadowOf(cover).getNextStartedActivity();
		// Without login() the favor tap starts the login action with type 1 instead of the groups
		// screen.
		assertEquals("com.renrorel.vane.customer.LOG_IN", login.getAction());
		assertEquals(1, login.getIntExtra("type", 0));
	}

	@Test
	public void sunglsCardOpensDetailAndFavorOpensGroupsWhenLoggedIn() throws Exception {
		// Logging in first makes the favor tap open DialogActivity_ with the goods, not the login
		// screen.
		login();
		Activity cover = open("S", "U00301");
		View row = row(list(cover), 0);
		click(row.findViewById(R.id.goods_container));
		assertEquals("5d000000000000000000000000000011", detail(cover, SunglsDetailActivity_.class).getStringExtra("goodsoid"));
		click(row.findViewById(R.id.show_button));
		click(row.findViewById(R.id.add_to_favor));
		Intent favor = detail(cover, DialogActivity_.class);
		assertEquals("5d000000000000000000000000000011", ((GoodsBean) favor.getSerializableExtra("goods")).getGoodsoid());
	}

	@Test
	public void lensCaseInContactLensListOpensAccessoryDetail() throws Exception {
		JsonObject lensCase = add("acc00000000000000000000000000001", "j4dcase");
		// The object returned by add is the one stored in the table, so setting ctype here reaches
		// the list the screen loads.
		lensCase.addProperty("ctype", "H");
		Activity cover = open("C", "j4dcase");
		click(row(list(cover), 0).findViewById(R.id.goods_container));
		assertEquals(lensCase.get("goodsoid").getAsString(), detail(cover, AccessoryDetailActivity_.class).getStringExtra("goodsoid"));
	}

	/** The frames' head image type without a head photo: an album pick that can't be saved as the head file is told and not cropped. */
	@Test
	public void framesHeadImageThatCantBeSavedIsToldAndNotCropped() throws Exception {
		// External storage is mounted on a temporary folder so the head photo path resolves inside
		// the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sd"));
		// A plain file takes the PlayCamera name, so no folder can be made there and saving the
		// picked image must fail.
		new File(Environment.getExternalStorageDirectory(), "PlayCamera").createNewFile(); // a file where the head photos' folder goes
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		// An 80 by 60 PNG is written to the cache folder as the album's answer.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity cover = open("F", "F00101");
		click(cover, R.id.imgs);
		pick(1);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.local_btn));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.album_btn));
		ShadowActivity.IntentForResult album = shadowOf(cover).getNextStartedActivityForResult();
		// The album must be asked for with request code 2003, which the result below is delivered
		// for.
		assertEquals(2003, album.requestCode);
		shadowOf(cover).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(albumPick(cover, photo)));
		assertEquals("图片读取失败，请重新选择", toast());
		// After the failure toast no crop screen is started for a result.
		assertNull(shadowOf(cover).getNextStartedActivityForResult());
	}

	/** Starts the cover screen with the extras CollegeSenceMain.enterList puts. */
	private static Activity open(String cate, String assigned) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCoverActivity_.class);
		// Type 0 and the cate and assigned extras are all the cover screen gets here; cate picks
		// the kind of goods, assigned the code they must carry.
		intent.putExtra("assigned", assigned);
		intent.putExtra("type", 0);
		intent.putExtra("cate", cate);
		return start(GoodsCoverActivity_.class, intent);
	}

	/** A copy of a seeded goods under a new oid, carrying only the given code. */
	private JsonObject add(String oid, String code) {
		// deepCopy keeps the original row untouched; the copy gets a fresh oid and its codes array
		// is replaced by one holding only the given code.
		JsonObject row = Store.find("goods", "goodsoid", oid).deepCopy();
		row.addProperty("goodsoid", Store.newOid());
		row.add("codes", new JsonArray());
		row.getAsJsonArray("codes").add(code);
		Store.table("goods").add(row);
		added.add(row);
		return row;
	}

	private static ListView list(Activity cover) {
		// The pull-to-refresh wrapper holds the real ListView, which the helpers read.
		return ((PullToRefreshBase<ListView>) cover.findViewById(R.id.one_row_container)).getRefreshableView();
	}

	private static int count(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int position) {
		// getChildAt counts on-screen children, so the header views are added and the first
		// visible position subtracted; with one header and nothing scrolled, goods 0 is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks an item of the popup shown last. */
	private static void pick(int position) throws Exception {
		// The latest popup's content is a ListView; a row view is built from its adapter with no
		// convertView so performItemClick gets a real view.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		settle();
	}

	/** Releases a pull from the end as the library does: refreshing, then the listener the list set. */
	private static void pullUp(Activity cover) throws Exception {
		PullToRefreshBase<?> view = cover.findViewById(R.id.one_row_container);
		// Setting refreshing first matches the library's state during a real pull, before the
		// listener runs.
		view.setRefreshing(false);
		// The listener is held in a private field of PullToRefreshBase, so it is read by
		// reflection and its pull-up callback called directly.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(view)).onPullUpToRefresh(view);
		settle();
	}

	/** The tag chips of the filter panel (each FlowLayout holds a chip and a spacer per value). */
	private static List<View> chips(Activity cover) {
		List<View> chips = new ArrayList<>();
		ViewGroup tags = cover.findViewById(R.id.tag_container);
		for (int i = 0; i < tags.getChildCount(); i++) {
			ViewGroup group = tags.getChildAt(i).findViewById(R.id.tags);
			// Step 2 skips the spacer that follows each chip, so only chips are collected.
			for (int j = 0; j < group.getChildCount(); j += 2) {
				chips.add(group.getChildAt(j));
			}
		}
		return chips;
	}

	private static Intent detail(Activity cover, Class<?> type) {
		// getNextStartedActivity takes the intent off the queue, so each call checks the next
		// screen started.
		Intent intent = shadowOf(cover).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
