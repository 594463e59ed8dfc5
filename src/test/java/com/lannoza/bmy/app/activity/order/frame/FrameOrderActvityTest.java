/*
 * Robolectric tests of the frame-and-lens order screen that the frame detail's buy button opens.
 * me() seeds rows into any Store table for a fresh logged-in customer, buy() opens the order
 * screen, ask() taps a button and opens the picker it started, and answer() hands that picker's
 * result back to the order screen through the shadow's receiveResult. The main test picks an
 * address, a prescription and a coupon in turn, then checks the stored order and the spent coupon.
 * The other test checks what confirm says when the address or the prescription is missing.
 */
package com.lannoza.bmy.app.activity.order.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.order.PayChoiceActivity_;
import com.lannoza.bmy.app.bean.customer.AddressBean;
import com.lannoza.bmy.app.bean.order.OrderBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 确认订单 (frame and lens): default address, picked address, prescription and coupon, the order made; its checks. */
public class FrameOrderActvityTest extends AppTest {

	/**
	 * F11 goes to the detail as goodsoid and L1 as goodsosid; the stored order carries them back
	 * as goodsoid and lensoid.
	 */
	private static final String F11 = "fd000000000000000000000000000011", L1 = "1e500000000000000000000000000001";

	/** A customer of the test's own, logged in, with these rows on the stand-in: table, owner field, then fields and values. */
	private static String me(String[]... rows) {
		JsonObject me = customer(newMobile());
		String oid = me.get("customeroid").getAsString();
		// The same Store.class lock that Backend.answer takes around each action.
		synchronized (Store.class) {
			for (String[] row : rows) {
				JsonObject added = new JsonObject();
				// row[1] names the field that gets the customer's oid, such as customeroid for
				// addresses or custoid for coupons; from index 2 on come field and value pairs,
				// all stored as strings, so an odd tail throws.
				added.addProperty(row[1], oid);
				for (int i = 2; i < row.length; i += 2) {
					added.addProperty(row[i], row[i + 1]);
				}
				Store.table(row[0]).add(added);
			}
		}
		login(me);
		return oid;
	}

	/** The order screen as the frame detail's buy starts it. */
	private static Activity buy() throws Exception {
		Activity detail = start(FramesDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FramesDetailActivity_.class)
				.putExtra("goodsoid", F11).putExtra("goodsosid", L1).putExtra("inDetailType", 2005));
		click(detail, R.id.buy);
		return next(detail);
	}

	/** Taps the button and opens the screen it starts for a result. */
	private static Activity ask(Activity order, int id) throws Exception {
		click(order, id);
		return next(order);
	}

	/** Hands the result of the screen the user tapped in back to the order. */
	private static void answer(Activity order, Activity screen) throws Exception {
		// The picker must have finished itself on the tap before its result is delivered; the
		// request taken here is the one the order screen made when ask() tapped its button.
		assertTrue(screen.isFinishing());
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	/** The texts of those views, each followed by a space. */
	private static String text(Activity a, int... ids) {
		// Each text is followed by a space, so one empty view gives " ", and three views give
		// "title price receiver ".
		String shown = "";
		for (int id : ids) {
			shown += ((TextView) a.findViewById(id)).getText() + " ";
		}
		return shown;
	}

	@Test
	public void picksAndConfirmMakeTheOrder() throws Exception {
		// Kept so the order's billoid can be matched to the seeded prescription.
		String bill = Store.newOid();
		String oid = me(new String[] {"addresses", "customeroid", "receiver", "收货人甲", "contact", "13900000011", "address", "文三路1号", "zipcode", "310000"},
				new String[] {"addresses", "customeroid", "receiver", "收货人乙", "contact", "13900000012", "address", "文三路2号", "zipcode", "310012"},
				new String[] {"prescriptions", "customeroid", "billoid", bill, "memo", "看远", "od_ds", "-1.25", "pd", "64"},
				new String[] {"custtickets", "custoid", "ticketoid", Store.newOid(), "marketoid", "mkt001", "usescope", "F", "realdeno", "20"});
		Activity order = buy();
		// On opening, the screen shows the frame title, the price 499.0 and the first seeded
		// address as receiver.
		assertEquals("经典方框眼镜 499.0 收货人甲 ", text(order, R.id.frames_goods_title, R.id.cost_money, R.id.recevier));

		Activity addresses = ask(order, R.id.add_addr);
		click(((ListView) addresses.findViewById(R.id.address_list)).getChildAt(1));
		answer(order, addresses);
		assertEquals("收货人乙 文三路2号 ", text(order, R.id.recevier, R.id.recevier_addr));

		Activity pres = ask(order, R.id.add_vision);
		ListView list = pres.findViewById(R.id.pres_list);
		// The prescription list reacts to an item click rather than a view click, so the first row
		// is chosen through performItemClick.
		list.performItemClick(list.getChildAt(0), 0, 0);
		answer(order, pres);
		assertEquals("-1.25 64 ", text(order, R.id.od_ds_value, R.id.pd_value));

		Activity coupons = ask(order, R.id.show_coupon);
		// The first coupon is picked through the image view inside its row.
		click(((ListView) coupons.findViewById(R.id.goods_coupon_listV)).getChildAt(0).findViewById(R.id.goods_coupon_item_imgV));
		answer(order, coupons);
		// The seeded coupon's realdeno 20 shows as 20.0 off, and 499.0 − 20.0 = 479.0.
		assertEquals("20.0 479.0 ", text(order, R.id.show_coupon_txt, R.id.cost_money));

		click(order, R.id.confirm);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(PayChoiceActivity_.class.getName(), pay.getComponent().getClassName());
		OrderBean made = (OrderBean) pay.getSerializableExtra("order");
		assertTrue(Backend.secure("order_addOrder"));
		String stored = "";
		// Reads these fields of the stored order row in this order, each followed by a space, so
		// they can be compared as one string.
		for (String field : new String[] {"customeroid", "customername", "customercontact", "customeraddr", "customerzipcode", "orderamout", "def1", "goodsoid", "billoid", "lensoid"}) {
			stored += Store.find("orders", "orderdocoid", made.getOrderdocoid()).get(field).getAsString() + " ";
		}
		// def1 holds the order-kind text, billoid the seeded prescription and lensoid L1.
		assertEquals(oid + " 收货人乙 13900000012 文三路2号 310012 479.0 配镜订单 " + F11 + " " + bill + " " + L1 + " ", stored);
		// The customer's only coupon is gone once the order is made.
		assertTrue(Store.all("custtickets", "custoid", oid).isEmpty());
		// The order screen finishes after starting the pay screen.
		assertTrue(order.isFinishing());
	}

	/** Confirm checks the address first, then the prescription; nothing is ordered. */
	@Test
	public void confirmNeedsAddressAndPrescription() throws Exception {
		String oid = me();
		Activity order = buy();
		// " " from text() means the receiver view is empty, since this customer has no address.
		assertEquals(" ", text(order, R.id.recevier));
		click(order, R.id.confirm);
		assertEquals("收货地址不能为空，请先选择一个收货地址。", toast());

		click(order, R.id.add_addr);
		// Instead of opening the address picker, a blank AddressBean is handed back as RESULT_OK;
		// that passes the address check, so confirm stops at the prescription.
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("addr", new AddressBean()));
		click(order, R.id.confirm);
		assertEquals("验光单不能为空，请先选择一个验光单。", toast());
		assertTrue(Store.all("orders", "customeroid", oid).isEmpty());
	}
}
