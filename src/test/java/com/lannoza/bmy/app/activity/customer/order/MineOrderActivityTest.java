/*
 * Tests the order list screen against the Store orders table. Helpers clone a seeded order into
 * new rows, find rows by ordercode through the PullToRefreshListView's adapter, and drive the
 * filter popup and the confirm dialogs. UNPAID and DONE are orders the default login() customer
 * already has. Tests that add rows remove them in finally, because the orders table outlives each
 * test. Rows stay live JsonObjects, so a test can read a status change the screen made or change
 * the status behind the screen's back.
 */
package com.lannoza.bmy.app.activity.customer.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.app.activity.order.PayActivity_;
import com.lannoza.bmy.app.bean.order.OrderBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 我的订单: the customer's orders, the status filter, paging, closing and deleting. */
public class MineOrderActivityTest extends AppTest {

	/**
	 * The pay intent opened from UNPAID carries "0d000000000000000000000000000002", the oid that
	 * order() clones from.
	 */
	private static final String UNPAID = "20160420153000123";
	private static final String DONE = "20160310101500456";

	/** A row of the stand-in's orders table for the seeded customer, shaped as the seeded ones. */
	private static JsonObject order(String code, int dr, String ts) {
		// deepCopy leaves the seeded row untouched; a new oid makes the clone a separate order,
		// and code, dr and orderts are what each test varies.
		JsonObject row = Store.find("orders", "orderdocoid", "0d000000000000000000000000000002").deepCopy();
		row.addProperty("orderdocoid", Store.newOid());
		row.addProperty("ordercode", code);
		row.addProperty("dr", dr);
		row.addProperty("orderts", ts);
		synchronized (Store.class) {
			Store.table("orders").add(row);
		}
		// Returns the row that is in the table, so later asserts see the backend's writes to it.
		return row;
	}

	private static void remove(List<JsonObject> rows) {
		synchronized (Store.class) {
			// Removes the rows that the order() calls added.
			Store.table("orders").removeAll(rows);
		}
	}

	private static String title(Activity a) {
		return text(a.findViewById(R.id.navigation), R.id.bmy_title);
	}

	private static MineOrderActivity_ orders() throws Exception {
		return start(MineOrderActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MineOrderActivity_.class));
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.order_list)).getRefreshableView();
	}

	/** The orders shown, without the list's header and footer. */
	private static int count(Activity a) {
		ListView list = list(a);
		// The adapter of the refreshable ListView counts its header and footer views, so they are
		// taken off.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The position of the order with that code in the list (its header counted), or -1. */
	private static int find(Activity a, String code) {
		ListView list = list(a);
		// Returns -1 while the list has no adapter as well as when no row matches.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Header and footer items are not OrderBeans and are skipped.
			if (item instanceof OrderBean && code.equals(((OrderBean) item).getOrdercode())) {
				return i;
			}
		}
		return -1;
	}

	private static View row(Activity a, String code) {
		ListView list = list(a);
		// Builds a fresh row view with no convertView; the code must be in the list, or find gives
		// -1.
		return list.getAdapter().getView(find(a, code), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps 筛选 and the popup's row with that tag. */
	private static void filter(Activity a, String tag) throws Exception {
		click(a, R.id.bmy_setting_container);
		// The filter rows are found by tag: "-1" all, "0" unpaid, "1" paid, "2" completed, as the
		// titles asserted below show.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(content.findViewWithTag(tag));
	}

	private static void confirm(View button, boolean ok) throws Exception {
		click(button);
		// ok picks the dialog's positive button; otherwise the negative one.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
	}

	/** From the customer centre's 我的订单; tapping the unpaid order opens the payment, the completed one nothing. */
	@Test
	public void centreOpensOrdersAndUnpaidOneOpensPay() throws Exception {
		login();
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_cust);
		click(main, R.id.my_order);
		// The centre's 我的订单 opens the list unfiltered, titled 全部订单.
		Activity a = next(main);
		assertEquals("全部订单", title(a));
		View row = row(a, UNPAID);
		assertEquals("待支付", text(row, R.id.order_status_label));
		assertEquals("太阳镜订单", text(row, R.id.order_title));
		assertEquals("459.0", text(row, R.id.order_price_val));
		// An unpaid order shows its close button; the completed one has no delete button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.close_order_btn).getVisibility());
		row = row(a, DONE);
		assertEquals("完成订单", text(row, R.id.order_status_label));
		assertEquals(View.GONE, row.findViewById(R.id.delete_order_btn).getVisibility());

		list(a).performItemClick(row(a, DONE), find(a, DONE), 0);
		// Tapping a completed order starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		list(a).performItemClick(row(a, UNPAID), find(a, UNPAID), 0);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity_.class.getName(), pay.getComponent().getClassName());
		// The payment screen gets the order's oid as "oid".
		assertEquals("0d000000000000000000000000000002", pay.getStringExtra("oid"));
	}

	@Test
	public void popupFiltersByStatus() throws Exception {
		login();
		MineOrderActivity_ a = orders();
		// Each filter changes both the title and which of the two orders is in the list.
		filter(a, "0");
		assertEquals("待支付订单", title(a));
		assertTrue(find(a, UNPAID) >= 0);
		assertEquals(-1, find(a, DONE));
		filter(a, "2");
		assertEquals("已完成订单", title(a));
		assertEquals(-1, find(a, UNPAID));
		assertTrue(find(a, DONE) >= 0);
		filter(a, "1");
		assertEquals("已支付订单", title(a));
		assertEquals(-1, find(a, DONE));
		// "-1" brings back the full list.
		filter(a, "-1");
		assertEquals("全部订单", title(a));
		assertTrue(find(a, UNPAID) >= 0 && find(a, DONE) >= 0);
	}

	/** Pull-up asks the next page (10 a page) and appends it; past the last page only a toast. */
	@Test
	public void pullUpAppendsNextPageThenStops() throws Exception {
		// Eleven extra unpaid orders with early timestamps (seconds 10 to 20) make the customer's
		// orders more than one page of 10.
		List<JsonObject> rows = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			rows.add(order("P" + i, 0, "2015-01-01 00:00:" + (10 + i)));
		}
		try {
			login();
			MineOrderActivity_ a = orders();
			assertEquals(10, count(a));
			PullToRefreshListView ptr = a.findViewById(R.id.order_list);
			// all includes the eleven added rows, so the second page holds min(all, 20) orders.
			int all = Store.all("orders", "customeroid", CUSTOMER).size();
			pullUp(ptr);
			assertEquals(Math.min(all, 20), count(a));
			// The pull-up must end its refreshing state after it appends.
			assertFalse(ptr.isRefreshing());
			// At most five more pulls, fifty more orders; it stops as soon as every order is
			// loaded.
			for (int i = 0; i < 5 && count(a) < all; i++) {
				pullUp(ptr);
			}
			// P0, the earliest timestamp, is checked only once every page is loaded.
			assertTrue(find(a, "P0") >= 0);
			// A pull past the last page appends nothing; it only toasts, and the refresh still
			// ends.
			pullUp(ptr);
			assertEquals("已经是最后一页了", toast());
			assertFalse(ptr.isRefreshing());
		} finally {
			// Cleanup runs even when an assert fails.
			remove(rows);
		}
	}

	/** Close asks first (取消 keeps it), then shows the order as closed; a closed order can be deleted. */
	@Test
	public void closeThenDeleteAnUnpaidOrder() throws Exception {
		// An order with dr -1 is shown with its close button.
		JsonObject row = order("C1", -1, "2016-05-01 08:00:00");
		try {
			login();
			MineOrderActivity_ a = orders();
			// Cancelling the dialog leaves dr at -1.
			confirm(row(a, "C1").findViewById(R.id.close_order_btn), false);
			assertEquals(-1, row.get("dr").getAsInt());
			// A confirmed close writes 70 into the live row, and the rebuilt row then reads 已关闭
			// without a close button.
			confirm(row(a, "C1").findViewById(R.id.close_order_btn), true);
			assertEquals("操作成功", toast());
			assertEquals(70, row.get("dr").getAsInt());
			View shown = row(a, "C1");
			assertEquals("已关闭", text(shown, R.id.order_status_label));
			assertEquals(View.GONE, shown.findViewById(R.id.close_order_btn).getVisibility());
			// The closed order's delete button removes it from the table and from the list.
			confirm(shown.findViewById(R.id.delete_order_btn), true);
			assertEquals("操作成功", toast());
			assertNull(Store.find("orders", "orderdocoid", row.get("orderdocoid").getAsString()));
			assertEquals(-1, find(a, "C1"));
		} finally {
			remove(Arrays.asList(row));
		}
	}

	/** An order the stand-in closed meanwhile: closing it again is refused with its message. */
	@Test
	public void closingAnOrderNoLongerUnpaidIsRefused() throws Exception {
		// The row view is built while dr is -1; dr is then set to 70 before the close, so the
		// screen still offers close but the backend refuses with its own message.
		JsonObject row = order("C2", -1, "2016-05-01 09:00:00");
		try {
			login();
			MineOrderActivity_ a = orders();
			View shown = row(a, "C2");
			row.addProperty("dr", 70);
			confirm(shown.findViewById(R.id.close_order_btn), true);
			assertEquals("只有待支付的订单可以关闭", toast());
		} finally {
			remove(Arrays.asList(row));
		}
	}
}
