/*
 * Exercises the address list screen against the backend's addresses table. A fresh customer adds,
 * edits and removes one address through the detail screen that the list starts for a result. The
 * detail screen refuses a missing address and a ten-digit mobile. The frame order screen picks a
 * seeded row through the same list. row finds a laid-out row by its address text, and save relays
 * the detail's result to the list by hand.
 */
package com.lannoza.bmy.app.activity.customer.addr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.order.frame.FrameOrderActvity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The addresses: list, add (receiver and mobile from the login, zipcode default), edit, remove,
 * the mobile check, and a row handed back to the frame order.
 */
public class CustomerAdressActivityTest extends AppTest {

	/** The list row showing that address. */
	private static View row(Activity a, String address) {
		// Searches the list's child views, the rows it has laid out, rather than its adapter.
		ListView list = a.findViewById(R.id.address_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (address.equals(text(list.getChildAt(i), R.id.center_address_item_address))) {
				return list.getChildAt(i);
			}
		}
		// Null when no laid-out row shows that address; callers use the result directly.
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the address (and a receiver) on the detail screen started last, saves, hands the result back. */
	private static Intent save(Activity list, String receiver, String address) throws Exception {
		// Peeked before next consumes the started intent, so the original request intent is still
		// at hand for receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(list).peekNextStartedActivityForResult();
		Activity detail = next(list);
		// A null receiver keeps whatever the detail screen prefilled.
		if (receiver != null) {
			((EditText) detail.findViewById(R.id.address_editor_guys)).setText(receiver);
		}
		((EditText) detail.findViewById(R.id.address_editor_address)).setText(address);
		click(detail, R.id.address_editor_confirm);
		assertEquals("操作成功", toast());
		// The result data is passed as null, and the list still shows the saved row afterwards, so
		// the result code alone makes it show the change.
		shadowOf(list).receiveResult(started.intent, shadowOf(detail).getResultCode(), null);
		// Lets any request the result triggered be answered before the caller looks for rows.
		settle();
		// Returned so callers can check the type extra: 0 when adding, 1 when editing.
		return started.intent;
	}

	/** The centre's my_addr: a new customer has none, adds one (its mobile, zipcode default), edits, removes it. */
	@Test
	public void addEditAndRemoveAnAddress() throws Exception {
		// A customer of its own, so its address count starts at zero whatever other tests stored.
		JsonObject me = customer(newMobile());
		String mobile = me.get("mobile").getAsString(), oid = me.get("customeroid").getAsString();
		login(me);
		Activity a = start(CustomerAdressActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerAdressActivity_.class));
		assertEquals(View.VISIBLE, a.findViewById(R.id.none_data_text).getVisibility());

		click(a, R.id.bmy_setting_container);
		// The settings container opens the detail for adding, type 0.
		assertEquals(0, save(a, "收货人乙", "北京市朝阳区建国路1号").getIntExtra("type", -1));
		assertTrue(Backend.secure("address_addAddress"));
		assertEquals(View.GONE, a.findViewById(R.id.none_data_text).getVisibility());
		View mine = row(a, "北京市朝阳区建国路1号");
		assertEquals("收货人乙", text(mine, R.id.center_address_item_name));
		assertEquals(mobile, text(mine, R.id.center_address_item_phone));
		// 000000 is the zipcode stored when none is typed.
		assertEquals("000000", text(mine, R.id.center_address_item_code));

		click(mine.findViewById(R.id.center_address_item_update));
		// Only the address is retyped; the row's receiver and mobile carry over into the update.
		assertEquals(1, save(a, null, "北京市朝阳区建国路2号").getIntExtra("type", -1));
		assertTrue(Backend.secure("address_updateAddress"));
		JsonObject row = Store.find("addresses", "customeroid", oid);
		// Joined into one string, so a single assertion covers the stored row's address, receiver
		// and contact.
		assertEquals("北京市朝阳区建国路2号 收货人乙 " + mobile, row.get("address").getAsString() + " " + row.get("receiver").getAsString() + " " + row.get("contact").getAsString());
		// Editing updates in place: this customer still has exactly one row.
		assertEquals(1, Store.all("addresses", "customeroid", oid).size());

		click(row(a, "北京市朝阳区建国路2号").findViewById(R.id.center_address_item_remove));
		assertEquals("删除成功", toast());
		assertNull(Store.find("addresses", "customeroid", oid));
		// With its only row gone, the empty hint shows again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.none_data_text).getVisibility());
	}

	/** The detail screen's checks: no address, a 10-digit mobile; nothing is saved. */
	@Test
	public void detailChecksTheMobile() throws Exception {
		login();
		// A bare Intent is enough, because start builds the activity from the class passed to it.
		Activity a = start(CustomerAdressActivity_.class, new Intent());
		click(a, R.id.bmy_setting_container);
		Activity detail = next(a);
		// The receiver field is prefilled with the seeded customer's name that login() stored in
		// preferences.
		assertEquals("测试用户", ((EditText) detail.findViewById(R.id.address_editor_guys)).getText().toString());
		click(detail, R.id.address_editor_confirm);
		assertEquals("请输入收货地址", toast());
		((EditText) detail.findViewById(R.id.address_editor_address)).setText("某地");
		((EditText) detail.findViewById(R.id.address_editor_phone)).setText("1380000000");
		// The ten-digit mobile passes the address check and is then refused by the mobile check.
		click(detail, R.id.address_editor_confirm);
		assertEquals("请输入有效手机号码", toast());
		// Neither refused confirm reached the addresses table.
		assertNull(Store.find("addresses", "address", "某地"));
	}

	/** FramesDetailActivity's buy starts the order; its address button picks a row here. */
	@Test
	public void aTappedRowIsTheOrdersAddress() throws Exception {
		login();
		JsonObject mine = new JsonObject();
		mine.addProperty("suboid", Store.newOid());
		mine.addProperty("customeroid", CUSTOMER);
		mine.addProperty("receiver", "收货人甲");
		mine.addProperty("contact", "13900000001");
		mine.addProperty("address", "广州市天河区体育西路3号");
		mine.addProperty("zipcode", "510000");
		// The runner keeps the backend outside Robolectric's sandboxes, so its state is shared
		// across test classes; table changes are synchronized on Store.class, as customer() does.
		synchronized (Store.class) {
			Store.table("addresses").add(mine);
		}
		// The finally removes the seeded row again, because the shared table outlives this test.
		try {
			Activity order = start(FrameOrderActvity_.class, new Intent().putExtra("goodsTitle", "镜架一").putExtra("goodsDesc", "F001")
					.putExtra("goodsCost", "299.0").putExtra("goodsLens", "镜片一").putExtra("oid", "fd1").putExtra("soid", "1e1"));
			// Before a pick, the receiver shows the logged-in customer's name.
			assertEquals("测试用户", ((TextView) order.findViewById(R.id.recevier)).getText().toString());

			click(order, R.id.add_addr);
			ShadowActivity.IntentForResult started = shadowOf(order).peekNextStartedActivityForResult();
			Activity a = next(order);
			// Opened from the order, a tapped row finishes the list and hands the address back
			// instead of editing it.
			click(row(a, "广州市天河区体育西路3号"));
			assertTrue(a.isFinishing());
			shadowOf(order).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			assertEquals("收货人甲", ((TextView) order.findViewById(R.id.recevier)).getText().toString());
			// The contact and zipcode share one line, separated by a space.
			assertEquals("13900000001 510000", ((TextView) order.findViewById(R.id.recevier_contact)).getText().toString());
			assertEquals("广州市天河区体育西路3号", ((TextView) order.findViewById(R.id.recevier_addr)).getText().toString());
		} finally {
			synchronized (Store.class) {
				Store.table("addresses").remove(mine);
			}
		}
	}
}
