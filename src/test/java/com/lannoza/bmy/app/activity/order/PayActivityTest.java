package com.lannoza.bmy.app.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.app.bean.order.OrderBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 选择支付方式 and 支付: the order string from looeyepay_pay handed to Alipay, and its answer. */
public class PayActivityTest extends AppTest {

	/** Logs in a customer of the test's own with one unpaid order (a row shaped as the seeded one). */
	private static JsonObject unpaidOrder() {
		JsonObject customer = customer(newMobile());
		login(customer);
		JsonObject row = Store.find("orders", "orderdocoid", "0d000000000000000000000000000002").deepCopy();
		row.addProperty("orderdocoid", Store.newOid());
		row.addProperty("customeroid", customer.get("customeroid").getAsString());
		row.addProperty("ordercode", "P" + System.nanoTime());
		synchronized (Store.class) {
			Store.table("orders").add(row);
		}
		return row;
	}

	private static Activity pay(String oid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity_.class).putExtra("oid", oid);
		return paid(start(PayActivity_.class, intent));
	}

	/** Waits for the payment thread's answer. */
	private static Activity paid(Activity a) throws Exception {
		settle(a::isFinishing);
		assertTrue(a.isFinishing());
		return a;
	}

	/** My orders from the customer centre: the unpaid order opens 支付; Alipay answers unpaid and it stays unpaid. */
	@Test
	public void unpaidOrderFromMyOrdersFailsAndStaysUnpaid() throws Exception {
		JsonObject row = unpaidOrder();
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_cust);
		click(main, R.id.my_order);
		Activity orders = next(main);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		Activity a = paid(next(orders));
		assertEquals(row.get("orderdocoid").getAsString(), a.getIntent().getStringExtra("oid"));
		assertEquals("支付失败", toast());
		assertEquals(-1, row.get("dr").getAsInt());
	}

	/** The order as the order screens pass it: code and amount shown, back closes, 支付宝 opens 支付 for it. */
	@Test
	public void choiceShowsOrderAndAlipayPaysIt() throws Exception {
		JsonObject row = unpaidOrder();
		OrderBean order = new Gson().fromJson(row, OrderBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayChoiceActivity_.class).putExtra("order", order);
		Activity a = start(PayChoiceActivity_.class, intent);
		assertEquals(row.get("ordercode").getAsString(), ((TextView) a.findViewById(R.id.order_code)).getText().toString());
		assertEquals("459.0", ((TextView) a.findViewById(R.id.order_amount)).getText().toString());
		click(a, R.id.bmy_back_img);
		assertTrue(a.isFinishing());
		a = start(PayChoiceActivity_.class, intent);
		click(a, R.id.alipay);
		assertTrue(a.isFinishing());
		PayTask.answer = "resultStatus={9000};memo={};result={partner=\"2088000000000000\"&success=\"true\"}";
		try {
			Activity p = paid(next(a));
			assertTrue(Backend.secure("looeyepay_pay"));
			assertEquals(row.get("orderdocoid").getAsString(), p.getIntent().getStringExtra("oid"));
			assertEquals("支付成功", toast());
		} finally {
			PayTask.answer = "resultStatus={6001};memo={用户中途取消};result={}";
		}
	}

	/** The stand-in refuses an order that is not the customer's own unpaid one. */
	@Test
	public void refusedOrderAsksToRetry() throws Exception {
		unpaidOrder();
		pay("0d000000000000000000000000000002");
		assertEquals("支付失败请稍后重试", toast());
	}

	/** OrderCoverActivity: started from its manifest entry, it opens and stays open. */
	@Test
	public void orderCoverStarts() {
		Activity a = Robolectric.buildActivity(OrderCoverActivity.class).setup().get();
		assertFalse(a.isFinishing());
	}
}
