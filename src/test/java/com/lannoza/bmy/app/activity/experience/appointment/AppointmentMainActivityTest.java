/*
 * Tests booking through AppointmentMainActivity_, its corp picker and slot list, the confirm
 * notice, and MyAppointmentActivity_ with its cancel button, for a customer created fresh for each
 * test. The first test adds a corp with two slots, picks the corp, books the second slot and then
 * cancels. The second test confirms twice to see the duplicate refused, and the third leaves the
 * picker without choosing. @After removes the bookings made under the test's mobile, and the first
 * test's finally removes its corp and slots, so the next test sees the same tables.
 */
package com.lannoza.bmy.app.activity.experience.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.CommonListActivity_;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * AppointmentMainActivity as the experience page starts it when nothing is booked, its corp picker
 * (CommonListActivity) and MyAppointmentActivity, for a customer of the test's own.
 */
public class AppointmentMainActivityTest extends AppTest {

	/**
	 * Oid of the corp that the first test adds; slot() ties each slot to it.
	 */
	private static final String CORP = "c0b00000000000000000000000000005";
	private static final String NAME = "眼镜体验中心(老城店)";
	/**
	 * A fresh mobile for each test; bookings are looked up by aptmobile with this value.
	 */
	private String mobile;

	@Before
	public void ownCustomer() {
		mobile = newMobile();
		login(customer(mobile));
	}

	@After
	public void dropBookings() {
		// Bookings are keyed by this test's mobile, so only this test's own rows are removed.
		Store.table("appointments").removeAll(Store.all("appointments", "aptmobile", mobile));
	}

	private static AppointmentMainActivity_ open() throws Exception {
		return start(AppointmentMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), AppointmentMainActivity_.class));
	}

	/** Scrolls to the row at that position and taps it. */
	private static View tap(Activity activity, int id, int position) throws Exception {
		ListView list = activity.findViewById(id);
		// setSelection scrolls the row into the laid-out part of the list, and settle lets the
		// layout run before the children are read.
		list.setSelection(position);
		settle();
		// Children are indexed from the first visible row: for position 1 with first visible
		// position 1, the row is child 0.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The position is passed as both the position and the id.
		list.performItemClick(row, position, position);
		settle();
		return row;
	}

	private static JsonObject slot(String partoid, String timepart) {
		JsonObject slot = new JsonObject();
		slot.addProperty("partoid", partoid);
		slot.addProperty("corpid", CORP);
		// Every slot gets day 1 and capacity 5; only partoid and timepart differ between the two
		// slots.
		slot.addProperty("day", 1);
		slot.addProperty("timepart", timepart);
		slot.addProperty("capacity", 5);
		Store.table("slots").add(slot);
		return slot;
	}

	@Test
	public void bookASlotOfAnotherCorpThenCancel() throws Exception {
		JsonObject corp = new JsonObject();
		corp.addProperty("corpOid", CORP);
		corp.addProperty("corpName", NAME);
		Store.table("corps").add(corp);
		JsonObject first = slot("a1700000000000000000000000000051", "09:00-11:00");
		JsonObject second = slot("a1700000000000000000000000000052", "14:00-16:00");
		// The try ensures the cleanup in finally still runs when an assertion fails.
		try {
			AppointmentMainActivity_ main = open();
			click(main, R.id.select_university);
			CommonListActivity_ picker = (CommonListActivity_) next(main);
			assertEquals(R.layout.common_textview, picker.getIntent().getIntExtra("res", 0));
			// The picker lists corps in table order, so the added corp's index in the corps table
			// is also its row, and that row must show NAME.
			assertEquals(NAME, ((TextView) tap(picker, R.id.common_list, Store.table("corps").indexOf(corp))).getText().toString());
			assertTrue(picker.isFinishing());
			// Robolectric does not return results on its own, so the picker's result code and
			// intent are fed to the main screen.
			shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			settle();
			assertEquals(NAME + "▼", main.select_university.getText().toString());
			// After the pick, only the two slots added for CORP are listed.
			assertEquals(2, main.appointment_address_list.getCount());

			// the second slot is off screen until the list is scrolled
			View slot = tap(main, R.id.appointment_address_list, 1);
			assertEquals(View.VISIBLE, main.appoint_notice.getVisibility());
			String when = ((TextView) slot.findViewById(R.id.appoint_date)).getText().toString();
			click(main, R.id.comfirm);
			// The booking stored under this mobile must hold the second slot's partoid.
			assertEquals(second.get("partoid"), Store.find("appointments", "aptmobile", mobile).get("partoid"));
			MyAppointmentActivity_ mine = (MyAppointmentActivity_) next(main);
			// The detail line is the corp name, a space, and the date text of the tapped row.
			assertEquals(NAME + " " + when, mine.appointment_detail.getText().toString());
			assertEquals("已有1人参加", mine.appointment_act.getText().toString());

			// Cancelling closes MyAppointmentActivity_ and deletes the booking.
			click(mine, R.id.cancel_appointment);
			assertTrue(mine.isFinishing());
			assertNull(Store.find("appointments", "aptmobile", mobile));
		} finally {
			Store.table("corps").remove(corp);
			Store.table("slots").removeAll(Arrays.asList(first, second));
		}
	}

	/** The confirm notice shows only once a slot is tapped; a second booking is refused with the server's word. */
	@Test
	public void confirmNeedsASlotAndOneBookingOnly() throws Exception {
		AppointmentMainActivity_ main = open();
		assertNotEquals(View.VISIBLE, main.appoint_notice.getVisibility());
		tap(main, R.id.appointment_address_list, 0);
		// Tapping cancel must hide the notice again without booking anything.
		click(main, R.id.cancel);
		assertNotEquals(View.VISIBLE, main.appoint_notice.getVisibility());
		tap(main, R.id.appointment_address_list, 0);
		click(main, R.id.comfirm);
		// The first confirm books the slot and opens MyAppointmentActivity_.
		assertTrue(next(main) instanceof MyAppointmentActivity_);
		click(main, R.id.comfirm);
		assertEquals("您已有预约,请勿重复预约", toast());
		// The refused second booking starts no screen and adds no row.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(1, Store.all("appointments", "aptmobile", mobile).size());
	}

	@Test
	public void leavingThePickerKeepsTheList() throws Exception {
		AppointmentMainActivity_ main = open();
		int slots = main.appointment_address_list.getCount();
		click(main, R.id.appointment_map);
		CommonListActivity_ picker = (CommonListActivity_) next(main);
		// The back image closes the picker without a pick.
		click(picker, R.id.bmy_back_img);
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		// The label keeps its default text, and the slot count stays at what it was before the
		// picker opened.
		assertEquals("选择学校▼", main.select_university.getText().toString());
		assertEquals(slots, main.appointment_address_list.getCount());
	}
}
