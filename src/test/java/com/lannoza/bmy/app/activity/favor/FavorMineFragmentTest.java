/*
 * Tests the mine tab. mine() opens it, own() logs in a fresh customer and adds its collected
 * showcases to favorcares, and card(), opened() and delete() act on the two-per-row lists of
 * created and collected showcases. The header counts from counts() are checked after login,
 * create, delete and a failed delete. The login prompt and the edit screen return through results
 * that are fed back by hand. The last test checks that a row view built for a one-card last row
 * shows both cards when it is reused for a full row.
 */
package com.lannoza.bmy.app.activity.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.ChooseLoginTypeActivity_;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 我的展架: the discover tab's "mine" tab with the created and the collected showcases. */
public class FavorMineFragmentTest extends AppTest {

	/** The main screen with the discover tab, then its "mine" tab tapped. */
	private static Activity mine() throws Exception {
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_discover);
		click(main, R.id.favor_main_mine_txt);
		return main;
	}

	/** A customer of the test's own, logged in, with collected showcases (favoriteoid, caretype pairs). */
	private static String own(String... cares) {
		JsonObject customer = customer(newMobile());
		login(customer);
		String custoid = customer.get("customeroid").getAsString();
		// Arguments are read in pairs, favoriteoid then caretype: own("A", "Sys", "B", "Cust")
		// adds two rows. The count must be even, because a lone last oid would index past the
		// array.
		for (int i = 0; i < cares.length; i += 2) {
			JsonObject care = new JsonObject();
			care.addProperty("shareoid", Store.newOid());
			care.addProperty("customeroid", custoid);
			care.addProperty("favoriteoid", cares[i]);
			care.addProperty("caretype", cares[i + 1]);
			// The add takes the Store.class lock, as the other tests' changes to Store tables do.
			synchronized (Store.class) {
				Store.table("favorcares").add(care);
			}
		}
		// With no arguments, the customer has no collected showcases.
		return custoid;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String counts(Activity a) {
		// The two headers are joined by a space, for example "创建的展架(0) 收藏的展架(1)".
		return ((TextView) a.findViewById(R.id.favor_mine_create_name_txt)).getText() + " "
				+ ((TextView) a.findViewById(R.id.favor_mine_collect_name_txt)).getText();
	}

	/** The n-th card of a two-per-row list. */
	private static View card(Activity a, int list, int n) {
		// Card n sits in row n / 2, column n % 2, so card 3 is row 1, column 1. Only laid-out rows
		// exist as child views.
		return ((ViewGroup) ((ViewGroup) a.findViewById(list)).getChildAt(n / 2)).getChildAt(n % 2);
	}

	private static Intent opened(Activity a, View card) throws Exception {
		click(card);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FavorDetailActivity_.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Panel, 删除, confirm. */
	private static void delete(View card) throws Exception {
		// Opens the card's action panel, then taps its delete entry.
		click(card.findViewById(R.id.favor_mine_do_thing_imgV));
		click(card.findViewById(R.id.favor_mine_delete_txt));
		// Confirms with the dialog's positive button.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void loggedOutAsksToLoginThenLoads() throws Exception {
		Activity main = mine();
		// While logged out, the tab toasts a login request and starts ChooseLoginTypeActivity_ for
		// a result, with type 0.
		assertEquals("请先登录！", toast());
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChooseLoginTypeActivity_.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(0, login.intent.getIntExtra("type", -1));
		// The login and the collected showcase are set up before the result is fed back, so that
		// the reload shows them.
		own("fa000000000000000000000000000031", "Sys");
		// Robolectric does not return the login screen's result, so RESULT_OK is fed to the main
		// screen by hand.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals("创建的展架(0) 收藏的展架(1)", counts(main));
	}

	@Test
	public void createOpenEditAndDeleteAShowcase() throws Exception {
		String custoid = own();
		Activity main = mine();
		click(main, R.id.favor_mine_create_imgV);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Saving an empty name is refused with a toast.
		click(dialog.findViewById(R.id.favor_edit_save_btn));
		assertEquals("输入内容不能为空！", toast());
		((TextView) dialog.findViewById(R.id.favor_edit_cotent_txt)).setText("我的新展架");
		click(dialog.findViewById(R.id.favor_edit_save_btn));
		assertEquals("创建的展架(1) 收藏的展架(0)", counts(main));
		View card = card(main, R.id.favor_mine_create_listV, 0);
		assertEquals("我的新展架", text(card, R.id.favor_mine_title_txt));
		// The created showcase is looked up by the customer's oid to obtain its favoriteoid.
		JsonObject favor = Store.find("favors", "customeroid", custoid);
		String oid = favor.get("favoriteoid").getAsString();
		Intent detail = opened(main, card);
		// A showcase the customer created opens with detail type 0.
		assertEquals(0, detail.getIntExtra("inDetailType", -1));
		assertEquals(oid, detail.getStringExtra("favoriteoid"));

		click(card.findViewById(R.id.favor_mine_do_thing_imgV));
		click(card.findViewById(R.id.favor_mine_edit_txt));
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FavorEditActivity_.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(oid, edit.intent.getStringExtra("favoriteoid"));
		// The row is renamed directly in Store, so only the reload that RESULT_OK triggers can
		// show the new name.
		favor.addProperty("favoritename", "改过的展架");
		shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		settle();
		// The card is fetched again, because the reload may have rebuilt the rows.
		card = card(main, R.id.favor_mine_create_listV, 0);
		assertEquals("改过的展架", text(card, R.id.favor_mine_title_txt));

		delete(card);
		assertEquals("创建的展架(0) 收藏的展架(0)", counts(main));
		// Deleting the showcase removes its favors row as well.
		assertNull(Store.find("favors", "favoriteoid", oid));
	}

	@Test
	public void collectedOpenByTypeAndRemove() throws Exception {
		// One system showcase and one customer showcase are collected.
		String custoid = own("fa000000000000000000000000000031", "Sys", "fa000000000000000000000000000001", "Cust");
		Activity main = mine();
		assertEquals("创建的展架(0) 收藏的展架(2)", counts(main));
		View sys = card(main, R.id.favor_mine_collect_listV, 0);
		assertEquals("by 比目鱼推荐", text(sys, R.id.favor_mine_user_txt));
		// A collected system showcase opens with detail type 2, and a customer showcase with type
		// 1.
		assertEquals(2, opened(main, sys).getIntExtra("inDetailType", -1));
		Intent detail = opened(main, card(main, R.id.favor_mine_collect_listV, 1));
		assertEquals(1, detail.getIntExtra("inDetailType", -1));
		assertEquals("fa000000000000000000000000000001", detail.getStringExtra("favoriteoid"));

		delete(sys);
		assertEquals("创建的展架(0) 收藏的展架(1)", counts(main));
		// Removing one collected showcase deletes only its own favorcares row.
		assertEquals(1, Store.all("favorcares", "customeroid", custoid).size());

		// removed meanwhile elsewhere: the failure is shown and the collected list reloads
		synchronized (Store.class) {
			Store.table("favorcares").removeAll(Store.all("favorcares", "customeroid", custoid));
		}
		// The card still on screen refers to a care that is already gone from the table.
		delete(card(main, R.id.favor_mine_collect_listV, 0));
		assertEquals("收藏不存在", toast());
		assertEquals("创建的展架(0) 收藏的展架(0)", counts(main));
	}

	/** The one-card last row's view, reused for a full row, shows both cards of that row. */
	@Test
	public void reusedLastRowShowsAFullRow() throws Exception {
		own("fa000000000000000000000000000001", "Cust", "fa000000000000000000000000000002", "Cust", "fa000000000000000000000000000003", "Cust");
		Activity main = mine();
		ListView list = main.findViewById(R.id.favor_mine_collect_listV);
		// getView(1) builds the last row, which holds one of the three cards; passing that view as
		// convertView to getView(0) reuses it for the full first row.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
		// Each adapter item is the row's list of cards, and the reused second card must carry the
		// first row's second item as its tag.
		assertEquals(((List<?>) list.getAdapter().getItem(0)).get(1), row.getChildAt(1).getTag());
	}
}
