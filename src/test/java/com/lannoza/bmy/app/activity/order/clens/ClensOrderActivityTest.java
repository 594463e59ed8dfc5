/*
 * Robolectric tests of the contact-lens order screen that the detail screen's buy button opens,
 * run against the backend's Store tables. Each test seeds a fresh logged-in customer with me(),
 * reaches the order screen with open(), picks per-eye degrees with degree() and reads the screen
 * through text() and eye(). The first test walks a full order, feeding the address and coupon
 * pickers' results back through the shadow's receiveResult, then checks the order row, its TLS
 * call and the spent coupon. The other two each leave out one input and check that confirm only
 * toasts and stores no order.
 */
package com.lannoza.bmy.app.activity.order.clens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.clens.ClensDetailActivity_;
import com.lannoza.bmy.app.activity.order.GoodsCouponActivity_;
import com.lannoza.bmy.app.activity.order.PayChoiceActivity_;
import com.lannoza.bmy.app.bean.order.OrderBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 隐形眼镜下单 (clens_order), opened by the contact lens detail's buy: eyes and degrees, address, coupon, confirm. */
public class ClensOrderActivityTest extends AppTest {

	/**
	 * Goods oid given to the detail screen as goodsoid; the coupon picker must receive the same
	 * value back, as the first test checks.
	 */
	private static final String C1 = "c1e00000000000000000000000000001";

	/** A customer of the test's own, logged in, with those addresses (receiver, address). */
	private static String me(String... addresses) {
		JsonObject me = customer(newMobile());
		String oid = me.get("customeroid").getAsString();
		// Holds the Store.class monitor, the one Backend.answer holds while an action runs, so
		// these rows are added between backend calls rather than during one.
		synchronized (Store.class) {
			// Reads the arguments in pairs, receiver at i and address at i + 1, so an odd count
			// throws on the last pair; with no arguments the customer has no address. Each row
			// gets a new suboid, the customer's mobile as contact and a fixed zipcode.
			for (int i = 0; i < addresses.length; i += 2) {
				JsonObject row = new JsonObject();
				row.addProperty("suboid", Store.newOid());
				row.addProperty("customeroid", oid);
				row.addProperty("receiver", addresses[i]);
				row.addProperty("contact", me.get("mobile").getAsString());
				row.addProperty("address", addresses[i + 1]);
				row.addProperty("zipcode", "200000");
				Store.table("addresses").add(row);
			}
		}
		login(me);
		return oid;
	}

	/** The detail of C1 and its buy, as the user taps it. */
	private static Activity open() throws Exception {
		Activity d = start(ClensDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ClensDetailActivity_.class).putExtra("goodsoid", C1));
		click(d, R.id.buy);
		return next(d);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The degree shown beside that eye. */
	private static String eye(Activity a, int id) {
		// Child 1 of the eye's row holds the degree text; it reads "--" once that eye's degree has
		// been unpicked.
		return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString();
	}

	/** Opens that eye's chips and taps the chip at that index. */
	private static void degree(Activity a, int eye, int chips, int index) throws Exception {
		click(a, eye);
		// Chips are counted in the container's child order; in these tests index 0 gives -100 and
		// index 2 gives -200.
		click(((ViewGroup) a.findViewById(chips)).getChildAt(index));
	}

	@Test
	public void bothEyesAnotherAddressAndACouponOrderIt() throws Exception {
		String oid = me("收货人甲", "上海市黄浦区南京东路1号", "收货人乙", "杭州市西湖区文三路2号");
		// Copies the seeded mkt003 coupon so that row stays as it is, then gives the copy its own
		// ticketoid and this customer as custoid.
		JsonObject ticket = Store.find("coupons", "marketoid", "mkt003").deepCopy();
		ticket.addProperty("ticketoid", Store.newOid());
		ticket.addProperty("custoid", oid);
		synchronized (Store.class) {
			Store.table("custtickets").add(ticket);
		}
		Activity a = open();
		assertEquals("收货人甲", text(a, R.id.recevier));
		// Before any degree the total already shows one unit price, 89.0; picking the left eye
		// leaves it there, and adding the right eye doubles it to 178.0.
		assertEquals("89.0", text(a, R.id.cost_money));
		assertEquals("月抛 6片装", text(a, R.id.frames_goods_lens));

		degree(a, R.id.left_eye, R.id.left_opt_degrees, 2);
		assertEquals("-200", eye(a, R.id.left_eye));
		assertEquals("89.0", text(a, R.id.cost_money));
		degree(a, R.id.right_eye, R.id.right_opt_degrees, 0);
		assertEquals(View.GONE, a.findViewById(R.id.left_opt_degrees).getVisibility());
		assertEquals("178.0", text(a, R.id.cost_money));

		click(a, R.id.more_addr);
		// Peeking leaves the request queued, and its intent is what receiveResult needs once the
		// address screen has answered.
		ShadowActivity.IntentForResult asked = shadowOf(a).peekNextStartedActivityForResult();
		Activity addresses = next(a);
		// Child 1 is the second seeded address; tapping it sets the address screen's result code
		// and intent, which are then handed to the order screen.
		click(((ListView) addresses.findViewById(R.id.address_list)).getChildAt(1));
		shadowOf(a).receiveResult(asked.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("杭州市西湖区文三路2号", text(a, R.id.recevier_addr));

		click(a, R.id.frames_coupon);
		// Unlike the peek above, this takes the request off the queue; the coupon picker is never
		// opened but answered directly.
		asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GoodsCouponActivity_.class.getName(), asked.intent.getComponent().getClassName());
		// Expected "C1 C": the goods oid and the goods type C, joined by a space.
		assertEquals(C1 + " C", asked.intent.getStringExtra("goodsoid") + " " + asked.intent.getStringExtra("goodsType"));
		// A 10.0 coupon carrying the seeded ticketoid brings the total from 178.0 down to 168.0.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra("couponPrice", 10f).putExtra("ticketoid", ticket.get("ticketoid").getAsString()));
		assertEquals("10.0", text(a, R.id.show_coupon_txt));
		assertEquals("168.0", text(a, R.id.cost_money));

		click(a, R.id.confirm_addr);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayChoiceActivity_.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the OrderBean as its order extra; its orderdocoid finds the stored
		// row.
		JsonObject order = Store.find("orders", "orderdocoid", ((OrderBean) pay.getSerializableExtra("order")).getOrderdocoid());
		assertEquals(oid, order.get("customeroid").getAsString());
		// Backend records, per action name, whether that action's last call came as an
		// HttpsExchange, so true here means order_addOrder went over TLS.
		assertTrue(Backend.secure("order_addOrder"));
		// Expected: the second receiver as customername, ds1 from the left eye (-200), ds2 from
		// the right eye (-100), and the discounted 168.0 as orderamout.
		assertEquals("收货人乙 -200 -100 168.0", order.get("customername").getAsString() + " " + order.get("ds1").getAsString() + " "
				+ order.get("ds2").getAsString() + " " + order.get("orderamout").getAsString());
		// Placing the order removes the ticket from custtickets.
		assertNull(Store.find("custtickets", "ticketoid", ticket.get("ticketoid").getAsString()));
	}

	@Test
	public void confirmWantsADegreeAndOneEyeIsOnePrice() throws Exception {
		String oid = me("收货人丙", "南京市鼓楼区中山路3号");
		Activity a = open();
		// The customer has an address but no degree, so confirm only toasts the
		// missing-prescription message and no order row is made.
		click(a, R.id.confirm_addr);
		assertEquals("验光单不能为空，请先选择一个验光单。", toast());
		assertNull(Store.find("orders", "customeroid", oid));

		degree(a, R.id.left_eye, R.id.left_opt_degrees, 0);
		// Left eye at -100 and right eye at chip 7: two eyes, so 2 × 89.0 = 178.0.
		degree(a, R.id.right_eye, R.id.right_opt_degrees, 7);
		assertEquals("178.0", text(a, R.id.cost_money));
		// Tapping the picked chip again unpicks it: the right eye shows "--" and the total falls
		// back to 89.0.
		click(((ViewGroup) a.findViewById(R.id.right_opt_degrees)).getChildAt(7));
		assertEquals("--", eye(a, R.id.right_eye));
		assertEquals("89.0", text(a, R.id.cost_money));

		click(a, R.id.confirm_addr);
		assertEquals(PayChoiceActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JsonObject order = Store.find("orders", "customeroid", oid);
		// With only the left eye picked, ds1 holds -100, the total is one unit price and ds2 is
		// stored as JSON null.
		assertEquals("-100 89.0", order.get("ds1").getAsString() + " " + order.get("orderamout").getAsString());
		assertTrue(order.get("ds2").isJsonNull());
	}

	@Test
	public void confirmWantsAnAddress() throws Exception {
		String oid = me();
		Activity a = open();
		assertEquals("", text(a, R.id.recevier));
		// A degree is picked first, so the missing address is the only check confirm can fail.
		degree(a, R.id.left_eye, R.id.left_opt_degrees, 1);
		click(a, R.id.confirm_addr);
		assertEquals("收货地址不能为空，请先选择一个收货地址。", toast());
		assertNull(Store.find("orders", "customeroid", oid));
	}
}
