/*
 * Robolectric tests for the showcase detail screen, each started with an "inDetailType" and a
 * "favoriteoid" extra. Helpers seed a showcase and its goods into the backend Store tables
 * "favors" and "favoritems". Other helpers read the laid-out goods cards back from the
 * pull-to-refresh list and flatten a customer's "favorcares" rows into "oid type;" strings, so a
 * whole set of collects is checked with one assertEquals. The tests cover the header, collecting
 * before and after login, sharing and deleting goods in one's own showcase, opening each goods
 * category with the card panel's actions, and rows the adapter recycles for other positions.
 */
package com.lannoza.bmy.app.activity.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.activity.goods.clens.ClensDetailActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.library.bean.favor.FavorItemBean;
import com.lannoza.bmy.library.view.BmyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 展架详情: header, collect (logged out: login first), share, the goods grid and its card panel. */
@Config(qualifiers = "h1000dp")
public class FavorDetailActivityTest extends AppTest {

	/**
	 * Showcase ids the tests expect in the backend's seeded data: FA1 opens as another customer's
	 * showcase with type 1, and FA31 opens as a system one with type 2 but is reported missing
	 * when opened with type 1.
	 */
	private static final String FA1 = "fa000000000000000000000000000001", FA31 = "fa000000000000000000000000000031";
	/**
	 * Kept in the order of the category letters "FSCA" and of the detail screens in the category
	 * test, so GOODS[i] is checked against the i-th card and the i-th screen.
	 */
	private static final String[] GOODS = {"fd000000000000000000000000000011", "5d000000000000000000000000000011",
			"c1e00000000000000000000000000001", "acc00000000000000000000000000001"};

	/** As the discover lists open a card. */
	private static FavorDetailActivity_ open(int type, String favoriteoid) throws Exception {
		// The type values used across these tests are 0 for the viewer's own showcase, 1 for
		// another customer's and 2 for a system one.
		return start(FavorDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FavorDetailActivity_.class)
				.putExtra("inDetailType", type).putExtra("favoriteoid", favoriteoid));
	}

	/** A showcase of that customer holding GOODS (a frame, sunglasses, contact lenses, an accessory). */
	private static String showcase(JsonObject customer) {
		return showcase(customer, GOODS, "FSCA");
	}

	/** A showcase of that customer holding those goods, of those categories. */
	private static String showcase(JsonObject customer, String[] goods, String categories) {
		// The row is marked sys false, which is what the hot list counts as a customer's showcase;
		// its oid is returned so the caller can open it.
		JsonObject favor = new JsonObject();
		favor.addProperty("favoriteoid", Store.newOid());
		favor.add("customeroid", customer.get("customeroid"));
		favor.addProperty("favoritename", "我的展架");
		favor.addProperty("ts", "2016-06-01 10:00:00");
		favor.addProperty("sys", false);
		// The showcase and all its items are added inside one block locked on Store.class, the
		// lock these tests take for every Store write, so code holding the same lock sees the
		// showcase together with its goods.
		synchronized (Store.class) {
			Store.table("favors").add(favor);
			for (int i = 0; i < goods.length; i++) {
				JsonObject item = new JsonObject();
				item.addProperty("itemoid", Store.newOid());
				item.add("favoriteoid", favor.get("favoriteoid"));
				item.addProperty("objoid", goods[i]);
				// One letter per good, taken by position: with "FSCA" the second good (i = 1) gets
				// substring(1, 2) = "S". The string must be at least as long as goods, or
				// substring throws StringIndexOutOfBoundsException.
				item.addProperty("category", categories.substring(i, i + 1));
				Store.table("favoritems").add(item);
			}
		}
		return favor.get("favoriteoid").getAsString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The goods cards the grid shows, in order. */
	private static List<View> cards(Activity a) {
		List<View> cards = new ArrayList<>();
		// Only rows that are currently laid out are children of the ListView; the class's tall
		// h1000dp screen gives the list room to lay out more rows.
		ViewGroup list = ((PullToRefreshListView) a.findViewById(R.id.favor_detail_listV)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The type check sits in the loop condition, so a child that is not a
			// BmyRelativeLayout row adds no cards.
			for (int j = 0; list.getChildAt(i) instanceof BmyRelativeLayout && j < ((ViewGroup) list.getChildAt(i)).getChildCount(); j++) {
				View card = ((ViewGroup) list.getChildAt(i)).getChildAt(j);
				// A row with a single good hides its second card (GONE, as the recycling test
				// shows), so only visible cards count: three goods give two rows but three cards.
				if (card.getVisibility() == View.VISIBLE) {
					cards.add(card);
				}
			}
		}
		return cards;
	}

	/** The customer's collects: showcase and type. */
	private static String cared(JsonObject customer) {
		// Starts empty, so a customer with no collects yields "", and a single Cust collect of FA1
		// gives FA1 + " Cust;".
		String cared = "";
		// The collect test expects entries in the order the collects were made, so it relies on
		// Store.all returning rows in insertion order.
		for (JsonObject care : Store.all("favorcares", "customeroid", customer.get("customeroid").getAsString())) {
			cared += care.get("favoriteoid").getAsString() + " " + care.get("caretype").getAsString() + ";";
		}
		return cared;
	}

	@Test
	public void headerCollectAfterLoginAndFailedDetail() throws Exception {
		// Type 1 opens FA1 as another customer's showcase, so the header shows the seeded owner,
		// date, tag and abstract, with one collect so far.
		FavorDetailActivity_ a = open(1, FA1);
		assertEquals("复古文艺范", text(a, R.id.favor_detail_title_txt));
		assertEquals("by 李晓雨", text(a, R.id.favor_detail_customer_txt));
		assertEquals("2016-04-02", text(a, R.id.favor_detail_ts_txt));
		assertEquals("文艺", text(a, R.id.favor_detail_tag_txt));
		assertEquals("圆框与玳瑁色，周末出门的搭配", text(a, R.id.favor_detail_abstract_txt));
		assertEquals("1", text(a, R.id.favor_detail_collect_num_txt));
		// Share is off on a showcase that is not the viewer's.
		assertFalse(a.findViewById(R.id.favor_detail_share_btn).isEnabled());

		// Logged out, collecting shows a toast and starts the login screen for a result instead of
		// writing a collect.
		click(a, R.id.favor_detail_add_collect_btn);
		assertEquals("请先登录！", toast());
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity_.class.getName(), asked.getComponent().getClassName());
		// The login happens before the result arrives; after the OK result and settle, the pending
		// collect is made for that customer with caretype Cust.
		JsonObject me = customer(newMobile());
		login(me);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals(FA1 + " Cust;", cared(me));

		// A system showcase opened with type 2 shows its system owner, and collecting it adds a
		// second row with caretype Sys after the first.
		FavorDetailActivity_ sys = open(2, FA31);
		assertEquals("by 星河推荐", text(sys, R.id.favor_detail_customer_txt));
		click(sys, R.id.favor_detail_add_collect_btn);
		assertEquals(FA1 + " Cust;" + FA31 + " Sys;", cared(me));

		// The oid that worked as type 2 is not found as type 1, so the screen toasts and finishes.
		FavorDetailActivity_ none = open(1, FA31);
		assertEquals("展架不存在", toast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void ownShowcaseSharesAndRemovesAGoods() throws Exception {
		JsonObject me = customer(newMobile()), friend = customer(newMobile());
		login(me);
		String favor = showcase(me);
		// Type 0 is the viewer's own showcase, on which collecting is off.
		FavorDetailActivity_ a = open(0, favor);
		assertFalse(a.findViewById(R.id.favor_detail_add_collect_btn).isEnabled());

		click(a, R.id.favor_detail_share_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Saving the share dialog with an empty field toasts and keeps the dialog open.
		click(dialog.findViewById(R.id.favor_edit_save_btn));
		assertEquals("输入内容不能为空！", toast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.favor_edit_cotent_txt)).setText(friend.get("mobile").getAsString());
		// Sharing to the friend's mobile adds a Cust collect of this showcase to the friend.
		click(dialog.findViewById(R.id.favor_edit_save_btn));
		assertEquals(favor + " Cust;", cared(friend));

		View sungls = cards(a).get(1);
		click(sungls.findViewById(R.id.show_button));
		// In the viewer's own showcase the panel's add_to_favor button reads 删除 and deletes the
		// good once the confirm dialog's positive button is tapped.
		TextView remove = sungls.findViewById(R.id.add_to_favor);
		assertEquals("删除", remove.getText().toString());
		click(remove);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Three cards remain in their old order, so the slot GOODS[1] left is now held by
		// GOODS[2], read from the card's FavorItemBean tag.
		List<View> left = cards(a);
		assertEquals(3, left.size());
		assertEquals(GOODS[2], ((FavorItemBean) left.get(1).getTag()).getGoodsoid());
	}

	@Test
	public void goodsOpenByCategoryAndPanelActions() throws Exception {
		// The showcase belongs to a separate customer and opens with type 1.
		FavorDetailActivity_ a = open(1, showcase(customer(null)));
		List<View> cards = cards(a);
		Class<?>[] details = {FramesDetailActivity_.class, SunglsDetailActivity_.class, ClensDetailActivity_.class, AccessoryDetailActivity_.class};
		// Each card opens the detail screen of its category with the good's oid; only frames and
		// sunglasses (i < 2) carry an inDetailType of 2005, and the others read as -1, the default
		// given here.
		for (int i = 0; i < details.length; i++) {
			click(cards.get(i));
			Intent opened = shadowOf(a).getNextStartedActivity();
			assertEquals(details[i].getName(), opened.getComponent().getClassName());
			assertEquals(GOODS[i], opened.getStringExtra("goodsoid"));
			assertEquals(i < 2 ? 2005 : -1, opened.getIntExtra("inDetailType", -1));
		}

		View frame = cards.get(0);
		click(frame.findViewById(R.id.show_button));
		// add_to_compare stores the good in the TRY_GOODS_LIST preference, checked by its oid
		// appearing in the stored string.
		click(frame.findViewById(R.id.add_to_compare));
		assertTrue(((String) SharedPreferenceHelper.getInstance(a).getValue("TRY_GOODS_LIST")).contains(GOODS[0]));

		click(frame.findViewById(R.id.show_button));
		// Logged out, add_to_favor starts the LOG_IN action.
		click(frame.findViewById(R.id.add_to_favor));
		assertEquals("com.renrorel.vane.customer.LOG_IN", shadowOf(a).getNextStartedActivity().getAction());
		login();
		click(frame.findViewById(R.id.show_button));
		// Logged in, the same button opens DialogActivity_ carrying the card's FavorItemBean as
		// "goods".
		click(frame.findViewById(R.id.add_to_favor));
		Intent group = shadowOf(a).getNextStartedActivity();
		assertEquals(DialogActivity_.class.getName(), group.getComponent().getClassName());
		assertEquals(GOODS[0], ((FavorItemBean) group.getSerializableExtra("goods")).getGoodsoid());
	}

	@Test
	public void reusedRowsShowAndActOnTheirOwnGoods() throws Exception {
		// Seven frames at two per row make four rows: row 0 holds frames 0 and 1, row 1 frames 2
		// and 3, row 2 frames 4 and 5, and row 3 only frames 6.
		String[] frames = {"fd000000000000000000000000000011", "fd000000000000000000000000000012", "fd000000000000000000000000000021",
				"fd000000000000000000000000000022", "fd000000000000000000000000000031", "fd000000000000000000000000000032",
				"fd000000000000000000000000000041"};
		login();
		FavorDetailActivity_ a = open(1, showcase(customer(null), frames, "FFFFFFF"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.favor_detail_listV)).getRefreshableView();
		// The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter; the wrapped one
		// counts positions from the first row of goods, so position 3 is the last row.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// the list hands a scrolled-off row back for another: row 0's view for row 3 (one card), then for row 1
		ViewGroup row = (ViewGroup) adapter.getView(3, adapter.getView(0, null, list), list);
		// Row 3 reuses row 0's view: its first card now shows frames[6] and its second is hidden.
		View card = row.getChildAt(0);
		assertEquals("儿童防滑眼镜", ((TextView) card.findViewById(R.id.hot_goods_title)).getText().toString());
		assertEquals(View.GONE, row.getChildAt(1).getVisibility());
		// The tap and the panel act on frames[6], not on the frames[0] the view was built for, so
		// the listeners follow the row's current good.
		click(card);
		assertEquals(frames[6], shadowOf(a).getNextStartedActivity().getStringExtra("goodsoid"));
		click(card.findViewById(R.id.show_button));
		click(card.findViewById(R.id.add_to_favor));
		assertEquals(frames[6], ((FavorItemBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("goods")).getGoodsoid());
		// Handing row 3's view to row 1 makes the hidden slot visible again, with frames[3].
		row = (ViewGroup) adapter.getView(1, row, list);
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
		assertEquals(frames[3], ((FavorItemBean) row.getChildAt(1).getTag()).getGoodsoid());
		// a row built with one card, handed back for two
		row = (ViewGroup) adapter.getView(2, adapter.getView(3, null, list), list);
		// Row 2 is positions 4 and 5, so the second slot of a view first built with one card must
		// carry frames[5].
		assertEquals(frames[5], ((FavorItemBean) row.getChildAt(1).getTag()).getGoodsoid());
	}
}
