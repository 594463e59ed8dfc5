/*
 * Checks the coupon screen reached from the customer centre and from an order screen, and claiming
 * coupons on the claim screen opened over it. own() makes and logs in a new customer, so claimed
 * tickets go to an oid no other test uses. claim() opens the claim screen, pauses the coupon
 * screen, taps the given rows and then resumes the coupon screen. The assertions made after the
 * resume show the coupon list as refreshed. From the centre every claimed coupon is listed, and
 * tapping one leaves the screen open. From an order screen, which sends goodsoid, lensoid and
 * goodsType, only a fitting coupon is listed, and tapping it finishes with the price and the
 * ticket oid.
 */
package com.lannoza.bmy.app.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 优惠券: the customer's coupons from the customer centre or an order screen, and 领取优惠券 over them. */
public class GoodsCouponActivityTest extends AppTest {

	/** A new customer of the test's own, logged in; its oid. */
	private static String own() {
		// newMobile gives each call its own customer, so the coupon lists start empty.
		JsonObject customer = customer(newMobile());
		login(customer);
		return customer.get("customeroid").getAsString();
	}

	private static ListView list(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Opens 领券 over the coupon screen, taps the rows given, then goes back to the coupon screen. */
	private static GetTickectActivity_ claim(ActivityController<GoodsCouponActivity_> coupons, int... rows) throws Exception {
		// The settings container on the coupon screen opens the claim screen.
		click(coupons.get(), R.id.bmy_setting_container);
		GetTickectActivity_ get = (GetTickectActivity_) next(coupons.get());
		// Pausing and then resuming the coupon screen copies the user's path: the claim screen
		// covers it, then the user returns to it.
		coupons.pause();
		for (int row : rows) {
			// The list is looked up again on each pass because each claim removes the claimed row.
			ListView tickets = list(get, R.id.tickets);
			// The row index serves as position and id. Since claimed rows leave the list, passing
			// 0 again and again claims the head of the list each time.
			tickets.performItemClick(tickets.getChildAt(row), row, row);
			settle();
		}
		coupons.resume();
		settle();
		return get;
	}

	@Test
	public void centreListsTheCouponsAndAClaimedOneJoinsThem() throws Exception {
		String custoid = own();
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_cust);
		click(main, R.id.ticket);
		// The started intent is built into a controller, not started, so claim() can pause and
		// resume this activity.
		ActivityController<GoodsCouponActivity_> c = Robolectric.buildActivity(GoodsCouponActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
		settle();
		GoodsCouponActivity_ a = c.get();
		// The new customer owns no coupons, so the screen shows both the toast and the no-data
		// text.
		assertEquals("暂无优惠券", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.goods_coupon_noData_txt).getVisibility());

		// Read before claiming, so one claim should leave claimable - 1 rows on the claim screen.
		int claimable = Store.table("coupons").size();
		GetTickectActivity_ get = claim(c, 0);
		assertEquals("操作成功", toast());
		assertEquals(claimable - 1, list(get, R.id.tickets).getCount());
		// The first row claimed is coupon mkt001.
		assertEquals("mkt001", Store.all("custtickets", "custoid", custoid).get(0).get("marketoid").getAsString());
		assertEquals(View.GONE, a.findViewById(R.id.goods_coupon_noData_txt).getVisibility());
		ListView shown = list(a, R.id.goods_coupon_listV);
		assertEquals(1, shown.getCount());
		click(shown.getChildAt(0).findViewById(R.id.goods_coupon_item_imgV));
		// From the centre, tapping a coupon's image does not finish the screen.
		assertFalse(a.isFinishing());
	}

	@Test
	public void orderScreenPicksAFittingCouponAfterClaimingAll() throws Exception {
		String custoid = own();
		// as FrameOrderActvity's coupon button asks for one
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCouponActivity_.class)
				.putExtra("goodsoid", "fd000000000000000000000000000011").putExtra("lensoid", "1e500000000000000000000000000001")
				.putExtra("goodsType", "FL");
		// setup() runs the activity to resumed, so the toast about no usable coupon is already up
		// when checked.
		ActivityController<GoodsCouponActivity_> c = Robolectric.buildActivity(GoodsCouponActivity_.class, intent).setup();
		settle();
		GoodsCouponActivity_ a = c.get();
		assertEquals("暂无可用的优惠券", toast());

		// An array of zeros with one entry per coupon taps row 0 that many times; with 4 coupons
		// this is {0,0,0,0}, which empties the claim list.
		int[] rows = new int[Store.table("coupons").size()];
		GetTickectActivity_ get = claim(c, rows);
		assertEquals("暂无可领取的优惠券", toast());
		assertEquals(0, list(get, R.id.tickets).getCount());

		ListView shown = list(a, R.id.goods_coupon_listV);
		// Of all the claimed coupons, only one fits this frame-and-lens goods.
		assertEquals(1, shown.getCount());
		click(shown.getChildAt(0).findViewById(R.id.goods_coupon_item_imgV));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent picked = shadowOf(a).getResultIntent();
		// A delta of 0 demands exactly 20.
		assertEquals(20f, picked.getFloatExtra("couponPrice", 0f), 0f);
		// The returned ticket oid must lead to a ticket owned by this customer and made from
		// mkt001.
		JsonObject ticket = Store.find("custtickets", "ticketoid", picked.getStringExtra("ticketoid"));
		assertEquals(custoid, ticket.get("custoid").getAsString());
		assertEquals("mkt001", ticket.get("marketoid").getAsString());
	}
}
