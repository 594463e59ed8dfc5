/*
 * Tests saving a new vision profile. detail() reaches the screen from VisionProfilesActivity_,
 * loggedInCustomer() sets up a customer with no spaces, and fill() picks every field through that
 * field's list dialog. After a save the test reads the spaces and prescriptions tables to check
 * the stored values and units. The other tests check that the first missing field is named and
 * that a refused save leaves the screen open. CustomerVisionActivityTest reuses fill and
 * loggedInCustomer.
 */
package com.lannoza.bmy.app.activity.customer.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.experience.main.VisionProfilesActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 验光数据: a new vision profile from its pickers, as 视力档案 (experience and customer) open it. */
public class VisionDetailActivityTest extends AppTest {

	/** Logs in a new customer of the stand-in, with no profiles yet (a code, as the register counts them). */
	static String loggedInCustomer() {
		// The row holds only an oid and a customer code.
		JsonObject row = new JsonObject();
		row.addProperty("customeroid", Store.newOid());
		row.addProperty("customercode", "100000");
		// The add takes the Store.class lock, as the other tests here do when they change Store
		// tables.
		synchronized (Store.class) {
			Store.table("customers").add(row);
		}
		// Only the customeroid preference is written; the same oid is returned so that callers can
		// look up the customer's spaces.
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).addValue("customeroid", row.get("customeroid").getAsString());
		return row.get("customeroid").getAsString();
	}

	/** Taps the field and picks that value from its list. */
	static void pick(Activity a, int id, String value) throws Exception {
		click(a, id);
		// The dialog's custom view holds the choices as its first child, and the inherited
		// ListView overload of pick then selects the matching value.
		pick((ListView) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0), value);
	}

	/** Picks every field the save checks, with prisms of 1.50 on both eyes. */
	static void fill(Activity a) throws Exception {
		// Values are picked as the lists show them; the save test shows sphere, cylinder and prism
		// stored divided by 100, while pupil distance is stored unchanged.
		pick(a, R.id.center_vision_od_ds, "-125");
		pick(a, R.id.center_vision_os_ds, "-100");
		pick(a, R.id.center_vision_od_dc, "-50");
		pick(a, R.id.center_vision_os_dc, "0");
		pick(a, R.id.center_vision_pd, "62");
		pick(a, R.id.center_vision_od_ax, "180");
		pick(a, R.id.center_vision_os_ax, "90");
		pick(a, R.id.center_vision_od_horizontal, "150");
		pick(a, R.id.center_vision_os_horizontal, "150");
		pick(a, R.id.glasses_demand, "看近");
		pick(a, R.id.glasses_habit, "夜间驾驶");
	}

	private static Activity detail() throws Exception {
		Activity profiles = start(VisionProfilesActivity_.class, new Intent(RuntimeEnvironment.getApplication(), VisionProfilesActivity_.class));
		click(profiles, R.id.bmy_setting_container);
		Activity detail = next(profiles);
		// The profiles screen must start the detail screen with type 1, and the detail must show
		// "保存" on its button.
		assertEquals(1, detail.getIntent().getIntExtra("type", 0));
		assertEquals("保存", ((TextView) detail.findViewById(R.id.bmy_setting_text)).getText().toString());
		return detail;
	}

	@Test
	public void savesTheProfileWithBothPrismsInTheSameUnit() throws Exception {
		String custoid = loggedInCustomer();
		Activity detail = detail();
		fill(detail);
		click(detail, R.id.bmy_setting_container);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		List<JsonObject> spaces = Store.all("spaces", "customeroid", custoid);
		assertEquals(1, spaces.size());
		assertEquals("未命名", spaces.get(0).get("spacename").getAsString());
		JsonObject pres = Store.find("prescriptions", "spaceoid", spaces.get(0).get("spaceoid").getAsString());
		// "-125" is stored as -1.25 and "-50" as -0.5; the delta of 0 demands exact doubles.
		assertEquals(-1.25, pres.get("od_ds").getAsDouble(), 0);
		assertEquals(-0.5, pres.get("od_dc").getAsDouble(), 0);
		assertEquals(62, pres.get("pd").getAsInt());
		// Both prisms were picked as "150", and both must be stored as 1.5, so the two eyes share
		// one unit.
		assertEquals(1.5, pres.get("od_horizontal").getAsDouble(), 0);
		assertEquals(1.5, pres.get("os_horizontal").getAsDouble(), 0);
		// The need and habit picks are stored as objects, and their codes are compared rather than
		// their labels.
		assertEquals("D00502", pres.getAsJsonObject("erequire").get("code").getAsString());
		assertEquals("D00603", pres.getAsJsonObject("ehabit").get("code").getAsString());
	}

	@Test
	public void aFieldLeftUnpickedIsNamed() throws Exception {
		String custoid = loggedInCustomer();
		Activity detail = detail();
		click(detail, R.id.bmy_setting_container);
		// With nothing picked, the right-eye sphere is the first field named.
		assertEquals("请选择右眼球镜", toast());
		pick(detail, R.id.center_vision_od_ds, "-125");
		pick(detail, R.id.center_vision_os_ds, "-100");
		pick(detail, R.id.center_vision_od_dc, "-50");
		pick(detail, R.id.center_vision_os_dc, "0");
		pick(detail, R.id.center_vision_pd, "62");
		click(detail, R.id.bmy_setting_container);
		// With sphere, cylinder and pupil distance picked, the next field named is the right-eye
		// axis, so the fields are checked in a fixed order.
		assertEquals("请选择右眼轴向", toast());
		assertFalse(detail.isFinishing());
		// A refused save writes no space for the customer.
		assertTrue(Store.all("spaces", "customeroid", custoid).isEmpty());
	}

	@Test
	public void aRefusedSaveStaysOpen() throws Exception {
		// The preference holds a fresh oid that has no customers row, and the save must fail with
		// the error toast.
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).addValue("customeroid", Store.newOid());
		Activity detail = detail();
		fill(detail);
		click(detail, R.id.bmy_setting_container);
		assertEquals("oh！no。出错了,出错了。", toast());
		assertFalse(detail.isFinishing());
	}
}
