/*
 * Robolectric tests that drive the prescription list screen and its editor through AppTest's
 * helpers and the in-memory backend Store. Each test starts a screen and reads the for-result
 * intent before stepping into the child with next. It then passes the child's result code, and
 * data where there is any, back to the parent with receiveResult. After each save or delete the
 * test checks both the Store rows and the list rows, so the screen and its table must agree.
 */
package com.lannoza.bmy.app.activity.customer.vision.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.order.frame.FrameOrderActvity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The saved prescriptions: one handed back to the frame order, add and edit through the pickers,
 * delete, the tips, and a save the stand-in refuses.
 */
public class PrescriptionActivityTest extends AppTest {

	/**
	 * Looks the id up inside the given view, which is a list row or a whole screen, and fails with
	 * a ClassCastException if that id is not a TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the field and picks that value from its list. */
	private static void pick(Activity a, int id, String value) throws Exception {
		// Clicking the field opens its choice dialog. The latest AlertDialog is that one, and its
		// ListView goes to AppTest's pick(ListView, String) overload.
		click(a, id);
		pick((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), value);
	}

	/** Saves the editor started last and hands its result back to the list. */
	private static void save(Activity list, ShadowActivity.IntentForResult started, Activity editor) throws Exception {
		// The editor's title-bar setting container acts as its save button, and the success toast
		// must appear before the result is passed back.
		click(editor, R.id.bmy_setting_container);
		assertEquals("添加/修改成功", toast());
		// No data intent is passed, so the list gets only the result code. The later row checks
		// show the list takes the saved row from the backend and not from returned extras.
		shadowOf(list).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
		settle();
	}

	/** FramesDetailActivity's buy starts the order; its prescription button picks a row here. */
	@Test
	public void aTappedRowIsTheOrdersPrescription() throws Exception {
		login();
		Activity order = start(FrameOrderActvity_.class, new Intent().putExtra("goodsTitle", "镜架一").putExtra("goodsDesc", "F001")
				.putExtra("goodsCost", "299.0").putExtra("goodsLens", "镜片一").putExtra("oid", "fd1").putExtra("soid", "1e1"));
		click(order, R.id.add_vision);
		// Read before next(order) steps into the child, because receiveResult below needs this
		// same request intent.
		ShadowActivity.IntentForResult started = shadowOf(order).peekNextStartedActivityForResult();
		Activity pres = next(order);
		ListView list = pres.findViewById(R.id.pres_list);
		// Only rows that are laid out are scanned. If the wanted row is off screen, nothing is
		// clicked and the isFinishing assertion fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			if ("日常配镜".equals(text(list.getChildAt(i), R.id.title))) {
				list.performItemClick(list.getChildAt(i), i, i);
				break;
			}
		}
		// Tapping a row finishes the list with that row as its result, and the list does not wait
		// for any confirm.
		assertTrue(pres.isFinishing());
		shadowOf(order).receiveResult(started.intent, shadowOf(pres).getResultCode(), shadowOf(pres).getResultIntent());
		// Each of the seven fields is followed by a space, which is why the expected string ends
		// with one.
		String shown = "";
		for (int id : new int[] {R.id.od_ds_value, R.id.od_dc_value, R.id.od_ax_value, R.id.os_ds_value, R.id.os_dc_value, R.id.os_ax_value, R.id.pd_value}) {
			shown += ((TextView) order.findViewById(id)).getText() + " ";
		}
		assertEquals("-2.5 -0.5 90 -2.25 -0.75 85 62 ", shown);
	}

	/** A new customer adds one through the pickers, edits it, then deletes it. */
	@Test
	public void addEditAndDelete() throws Exception {
		// customer(null) creates a fresh customer with no prescriptions. Its customeroid is the
		// key for the Store lookups below.
		JsonObject me = customer(null);
		String oid = me.get("customeroid").getAsString();
		login(me);
		Activity a = start(PrescriptionActivity_.class, new Intent());
		ListView list = a.findViewById(R.id.pres_list);
		assertEquals(0, list.getAdapter().getCount());

		click(a, R.id.bmy_setting_container);
		ShadowActivity.IntentForResult started = shadowOf(a).peekNextStartedActivityForResult();
		Activity editor = next(a);
		((EditText) editor.findViewById(R.id.memo)).setText("看书用");
		pick(editor, R.id.od_ds, "-1.25");
		pick(editor, R.id.od_dc, "-0.5");
		pick(editor, R.id.od_ax, "90");
		pick(editor, R.id.od_add, "+1.0");
		pick(editor, R.id.pd, "63");
		assertEquals("-1.25", ((TextView) editor.findViewById(R.id.od_ds)).getText().toString());
		save(a, started, editor);
		JsonObject row = Store.find("prescriptions", "customeroid", oid);
		// The picked strings come back as numbers: "+1.0" is stored as 1.0, and os_ds, which is
		// never picked, is stored as 0.0.
		assertEquals("看书用 -1.25 -0.5 90 1.0 0.0 63", row.get("memo").getAsString() + " " + row.get("od_ds") + " " + row.get("od_dc") + " "
				+ row.get("od_ax") + " " + row.get("od_add") + " " + row.get("os_ds") + " " + row.get("pd"));
		View shown = list.getChildAt(0);
		assertEquals("看书用 -1.25 -0.5 90 1.0 0.0 63", text(shown, R.id.title) + " " + text(shown, R.id.od_ds) + " " + text(shown, R.id.od_dc) + " "
				+ text(shown, R.id.od_ax) + " " + text(shown, R.id.od_add) + " " + text(shown, R.id.os_ds) + " " + text(shown, R.id.pd));

		// The modify button inside the row opens the editor already filled from that row, as the
		// memo check shows.
		click(shown.findViewById(R.id.simple_pres_modify));
		started = shadowOf(a).peekNextStartedActivityForResult();
		editor = next(a);
		assertEquals("看书用", ((EditText) editor.findViewById(R.id.memo)).getText().toString());
		pick(editor, R.id.os_ds, "+0.75");
		save(a, started, editor);
		// The edit updates the existing row and does not add a second one, so there is still
		// exactly one for this customer.
		assertEquals(1, Store.all("prescriptions", "customeroid", oid).size());
		// row is the same JsonObject the Store holds, so the edit is visible through it without
		// another find.
		assertEquals("0.75 -1.25 63", row.get("os_ds") + " " + row.get("od_ds") + " " + row.get("pd"));
		// The list shows the value with its sign, "+0.75", while the Store keeps the number 0.75.
		assertEquals("+0.75", text(list.getChildAt(0), R.id.os_ds));

		click(list.getChildAt(0).findViewById(R.id.simple_pres_delete));
		assertEquals("删除成功", toast());
		assertEquals(0, Store.all("prescriptions", "customeroid", oid).size());
		// After the delete the adapter is empty without the test reloading anything.
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The editor's tips link; a save of a prescription removed meanwhile shows the stand-in's message. */
	@Test
	public void tipsAndARefusedSave() throws Exception {
		JsonObject me = customer(null);
		login(me);
		// This row is put straight into the table so the test can remove it later behind the app's
		// back. Table writes here are made under the Store.class lock.
		JsonObject gone = new JsonObject();
		gone.addProperty("billoid", Store.newOid());
		gone.addProperty("customeroid", me.get("customeroid").getAsString());
		gone.addProperty("memo", "旧的");
		synchronized (Store.class) {
			Store.table("prescriptions").add(gone);
		}
		Activity a = start(PrescriptionActivity_.class, new Intent());
		click(((ListView) a.findViewById(R.id.pres_list)).getChildAt(0).findViewById(R.id.simple_pres_modify));
		Activity editor = next(a);

		click(editor, R.id.get_pres_tips);
		Activity tips = next(editor);
		// The tips page's heading is the first child of the first view in the content frame.
		View page = ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString().startsWith("如何看验光单"));

		synchronized (Store.class) {
			// Removing the row after the editor has opened makes the next save refer to a
			// prescription that no longer exists.
			Store.table("prescriptions").remove(gone);
		}
		click(editor, R.id.bmy_setting_container);
		assertEquals("处方不存在", toast());
		// A refused save shows the backend's message and keeps the editor open with its input.
		assertFalse(editor.isFinishing());
	}
}
