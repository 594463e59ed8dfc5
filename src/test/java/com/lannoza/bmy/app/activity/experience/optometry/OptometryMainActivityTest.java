/*
 * Robolectric tests of the optometry screen, which shows one prescription of a profile at a time
 * through tagged buttons. space() copies two seeded prescriptions into a new profile, with the
 * first as the default. The tests check the shown fields, setting the default, and picker mode:
 * opened from the vision list with type 1, it returns the shown prescription, and the list passes
 * it on. An unknown profile gets a toast and empty fields.
 */
package com.lannoza.bmy.app.activity.experience.optometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.lannoza.bmy.app.activity.customer.vision.CustomerVisionActivity_;
import com.lannoza.bmy.app.bean.experience.optometry.OptometryBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 验光单: a profile's prescriptions on the row buttons, setting the default, and picking one. */
public class OptometryMainActivityTest extends AppTest {

	/** A profile of that customer with copies of the seeded 日常眼镜 prescriptions, the first the default: their billoids. */
	private static String[] space(String custoid) {
		// The space and both prescription rows are added under one Store.class lock.
		synchronized (Store.class) {
			JsonObject space = new JsonObject();
			space.addProperty("spaceoid", Store.newOid());
			space.addProperty("customeroid", custoid);
			space.addProperty("spacename", "测试眼镜");
			Store.table("spaces").add(space);
			String[] billoids = new String[2];
			for (int i = 0; i < 2; i++) {
				// deepCopy leaves the seeded rows untouched while the copy gets a new billoid and
				// spaceoid. The seeded billoids are a fixed prefix followed by 1 or 2.
				JsonObject pres = Store.find("prescriptions", "billoid", "9e5c000000000000000000000000000" + (i + 1)).deepCopy();
				// The assignment stores the new oid in billoids[i] while also setting it on the
				// copy.
				pres.addProperty("billoid", billoids[i] = Store.newOid());
				pres.add("spaceoid", space.get("spaceoid"));
				pres.addProperty("isdefault", i == 0);
				Store.table("prescriptions").add(pres);
			}
			// The returned array is spaceoid, then the default copy's billoid, then the other
			// copy's billoid.
			return new String[] {space.get("spaceoid").getAsString(), billoids[0], billoids[1]};
		}
	}

	/** Opened as the experience page's optometry tile opens it. */
	private static Activity open(String spaceoid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptometryMainActivity_.class);
		intent.putExtra("spaceoid", spaceoid);
		return start(OptometryMainActivity_.class, intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View button(Activity activity, String tag) {
		// The buttons are found by tag anywhere in the window. Tag "2" shows the second copy, and
		// tags "3" to "6" have no prescription.
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	@Test
	public void eachButtonShowsItsPrescription() throws Exception {
		Activity opt = open(space(Store.newOid())[0]);
		assertEquals("-3.25 -0.5 180 0.0 1.0", text(opt, R.id.od_ds) + " " + text(opt, R.id.od_dc) + " " + text(opt, R.id.od_ax)
				+ " " + text(opt, R.id.od_add) + " " + text(opt, R.id.od_cva));
		assertEquals("-3.0 -0.75 175 0.0 1.0", text(opt, R.id.os_ds) + " " + text(opt, R.id.os_dc) + " " + text(opt, R.id.os_ax)
				+ " " + text(opt, R.id.os_add) + " " + text(opt, R.id.os_cva));
		assertEquals("63 1.0", text(opt, R.id.pd) + " " + text(opt, R.id.cvas));
		assertEquals("有效期：2017-3-12", text(opt, R.id.billts));
		// The default prescription is shown first, and set_default is hidden while the shown one
		// is already the default.
		assertEquals(View.GONE, opt.findViewById(R.id.set_default).getVisibility());
		// buttons with no prescription can't be tapped
		for (String tag : new String[] {"3", "4", "5", "6"}) {
			assertFalse(button(opt, tag).isEnabled());
		}
		click(button(opt, "2"));
		assertEquals("-2.75 0.9", text(opt, R.id.od_ds) + " " + text(opt, R.id.os_cva));
		assertEquals("有效期：2016-9-5", text(opt, R.id.billts));
		assertEquals(View.VISIBLE, opt.findViewById(R.id.set_default).getVisibility());
	}

	@Test
	public void setDefaultStoresTheShownPrescription() throws Exception {
		String[] oids = space(Store.newOid());
		Activity opt = open(oids[0]);
		click(button(opt, "2"));
		click(opt, R.id.set_default);
		// Setting the default moves the flag to the shown copy and clears it on the other one.
		assertTrue(Store.find("prescriptions", "billoid", oids[2]).get("isdefault").getAsBoolean());
		assertFalse(Store.find("prescriptions", "billoid", oids[1]).get("isdefault").getAsBoolean());
		assertEquals(View.GONE, opt.findViewById(R.id.set_default).getVisibility());
	}

	/** The vision profiles list as a picker (type 1) opens the screen with flag=true; 确认 hands the shown prescription back. */
	@Test
	public void pickerReturnsTheShownPrescription() throws Exception {
		JsonObject customer = customer(null);
		login(customer);
		String[] oids = space(customer.get("customeroid").getAsString());
		Intent list = new Intent(RuntimeEnvironment.getApplication(), CustomerVisionActivity_.class);
		list.putExtra("type", 1);
		Activity vision = start(CustomerVisionActivity_.class, list);
		ListView profiles = vision.findViewById(R.id.vision_list);
		// The first row's view is built straight from the adapter and clicked, which starts the
		// optometry screen for a result.
		click(profiles.getAdapter().getView(0, null, profiles));
		ShadowActivity.IntentForResult pick = shadowOf(vision).peekNextStartedActivityForResult();
		Activity opt = next(vision);
		// In picker mode the title-bar button reads 确认, and tapping it finishes the screen with
		// RESULT_OK.
		assertEquals("确认", text(opt, R.id.bmy_setting_text));
		click(button(opt, "2"));
		click(opt, R.id.bmy_setting_container);
		assertTrue(opt.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(opt).getResultCode());
		shadowOf(vision).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(opt).getResultIntent());
		// The vision list passes the picked prescription on in its own result and finishes.
		assertTrue(vision.isFinishing());
		OptometryBean chosen = (OptometryBean) shadowOf(vision).getResultIntent().getSerializableExtra("opt");
		assertEquals(oids[2], chosen.getBilloid());
	}

	@Test
	public void unknownProfileShowsTheMessageAndNothingToSet() throws Exception {
		// A random oid matches no space row.
		Activity opt = open(Store.newOid());
		assertEquals("视力档案不存在", toast());
		assertEquals("", text(opt, R.id.od_ds));
		assertEquals(View.GONE, opt.findViewById(R.id.set_default).getVisibility());
	}
}
