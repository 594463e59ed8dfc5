/*
 * Drives the order confirmation screen that the sunglasses and accessory detail screens start from
 * their buy buttons. Each test makes its own logged-in customer with chosen addresses, so the
 * tests share no rows. Picking an address (request 2001) and a coupon (request 101) is answered
 * with receiveResult. On confirm the screen stores an order, starts PayChoiceActivity_ with an
 * OrderBean and finishes; ordered() reads that intent and looks up the stored row by orderdocoid
 * so its fields can be checked.
 */
package com.lannoza.bmy.app.activity.order.Sungls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.addr.CustomerAdressActivity_;
import com.lannoza.bmy.app.activity.goods.accessory.AccessoryDetailActivity_;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.app.activity.order.GoodsCouponActivity_;
import com.lannoza.bmy.app.activity.order.PayChoiceActivity_;
import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.app.bean.order.OrderBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 确认订单 of sunglasses (type S) and accessories (type A), opened by the detail screens' buy. */
public class SunglsOrderActivityTest extends AppTest {

	/** A customer of the test's own, logged in, with addresses of these receivers. */
	private static String buyer(String... receivers) {
		// newMobile gives each call a separate customer; login uses the stored customer row, and
		// with no receivers the customer has no addresses.
		String oid = customer(newMobile()).get("customeroid").getAsString();
		login(Store.find("customers", "customeroid", oid));
		for (String receiver : receivers) {
			address(oid, receiver);
		}
		return oid;
	}

	private static JsonObject address(String custoid, String receiver) {
		// contact and zipcode are fixed, so the screen shows "13912345678 200000", and address is
		// the receiver plus "路1号", which the order's customeraddr must match.
		JsonObject row = new JsonObject();
		row.addProperty("suboid", Store.newOid());
		row.addProperty("customeroid", custoid);
		row.addProperty("receiver", receiver);
		row.addProperty("contact", "13912345678");
		row.addProperty("address", receiver + "路1号");
		row.addProperty("zipcode", "200000");
		Store.table("addresses").add(row);
		return row;
	}

	/** Opens the detail screen and taps its buy, as the user does; the order screen it starts. */
	private static Activity buy(Class<? extends Activity> detail, String goodsoid, int buy) throws Exception {
		// buy is the id of the detail screen's buy button, which differs between screens:
		// detail_buy for sunglasses and buy for accessories.
		Activity a = start(detail, new Intent(RuntimeEnvironment.getApplication(), detail).putExtra("goodsoid", goodsoid));
		click(a, buy);
		return next(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent asked(Activity a, Class<?> type, int code) {
		// Pops the next for-result start and asserts both its target class and its request code.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.intent.getComponent().getClassName());
		assertEquals(code, asked.requestCode);
		return asked.intent;
	}

	/** The order the screen handed to the pay choice, as the stand-in holds it. */
	private static JsonObject ordered(Activity a) {
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayChoiceActivity_.class.getName(), pay.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Looks the order up by the orderdocoid from the passed OrderBean; the result is null if
		// the order was never stored.
		return Store.find("orders", "orderdocoid", ((OrderBean) pay.getSerializableExtra("order")).getOrderdocoid());
	}

	@Test
	public void sunglassesOrderToDefaultAddressOpensPayChoice() throws Exception {
		String oid = buyer("j8f2甲");
		Activity a = buy(SunglsDetailActivity_.class, "5d000000000000000000000000000011", R.id.detail_buy);
		assertEquals("偏光飞行员太阳镜", text(a, R.id.frames_goods_title));
		assertEquals("459.0", text(a, R.id.cost_money));
		// A buyer with a single address gets it shown without picking.
		assertEquals("j8f2甲", text(a, R.id.recevier));
		assertEquals("13912345678 200000", text(a, R.id.recevier_contact));
		click(a, R.id.confirm);
		JsonObject order = ordered(a);
		assertTrue(Backend.secure("order_addOrder"));
		assertEquals(oid, order.get("customeroid").getAsString());
		assertEquals("j8f2甲路1号", order.get("customeraddr").getAsString());
		assertEquals("太阳镜订单", order.get("def1").getAsString());
		// With no coupon, the stored amount equals the shown cost of 459.0, and a delta of 0
		// requires an exact match.
		assertEquals(459.0, order.get("orderamout").getAsDouble(), 0);
	}

	@Test
	public void accessoryOrderToPickedAddressWithCoupon() throws Exception {
		String oid = buyer("j8f2乙");
		// Copies a coupon with usescope "S", gives it a new ticketoid and this customer, and adds
		// it to custtickets so confirming can use it up.
		JsonObject ticket = Store.find("coupons", "usescope", "S").deepCopy();
		ticket.addProperty("ticketoid", Store.newOid());
		ticket.addProperty("custoid", oid);
		Store.table("custtickets").add(ticket);
		Activity a = buy(AccessoryDetailActivity_.class, "acc00000000000000000000000000001", R.id.buy);

		click(a, R.id.more_addr);
		Intent addresses = asked(a, CustomerAdressActivity_.class, 2001);
		AddressBean picked = new Gson().fromJson(address(oid, "j8f2丙"), AddressBean.class);
		// Returning the picked AddressBean under "addr" replaces the shown receiver.
		shadowOf(a).receiveResult(addresses, Activity.RESULT_OK, new Intent().putExtra("addr", picked));
		assertEquals("j8f2丙", text(a, R.id.recevier));

		click(a, R.id.show_coupon_layout);
		Intent coupons = asked(a, GoodsCouponActivity_.class, 101);
		assertEquals("acc00000000000000000000000000001", coupons.getStringExtra("goodsoid"));
		assertEquals("A", coupons.getStringExtra("goodsType"));
		// couponPrice is a float extra: the shown discount becomes 15.0 and the shown cost becomes
		// 44.0, which the stored order amount must equal.
		shadowOf(a).receiveResult(coupons, Activity.RESULT_OK,
				new Intent().putExtra("couponPrice", 15f).putExtra("ticketoid", ticket.get("ticketoid").getAsString()));
		assertEquals("15.0", text(a, R.id.show_coupon_txt));
		assertEquals("44.0", text(a, R.id.cost_money));

		click(a, R.id.confirm);
		JsonObject order = ordered(a);
		assertEquals("j8f2丙", order.get("customername").getAsString());
		assertEquals("配件订单", order.get("def1").getAsString());
		assertEquals(44.0, order.get("orderamout").getAsDouble(), 0);
		// Confirming with the ticket removes it from custtickets.
		assertNull(Store.find("custtickets", "ticketoid", ticket.get("ticketoid").getAsString()));
	}

	@Test
	public void noAddressRefusesConfirmAndBackCloses() throws Exception {
		String oid = buyer();
		Activity a = buy(SunglsDetailActivity_.class, "5d000000000000000000000000000021", R.id.detail_buy);
		// With no address, confirm only toasts and starts nothing.
		click(a, R.id.confirm);
		assertEquals("收货地址不能为空，请先选择一个收货地址。", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		address(oid, "j8f2丁");
		click(a, R.id.more_addr);
		// The address is added after the screen opened; even a cancelled pick must leave the
		// screen showing it, so the addresses are loaded again on return.
		shadowOf(a).receiveResult(asked(a, CustomerAdressActivity_.class, 2001), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("j8f2丁", text(a, R.id.recevier));

		click(a, R.id.bmy_back_img);
		assertTrue(a.isFinishing());
	}
}
