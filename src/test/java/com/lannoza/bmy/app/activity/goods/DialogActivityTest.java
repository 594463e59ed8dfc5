/*
 * Tests DialogActivity, the add-to-showcase dialog. open() starts it with one row from the goods
 * table as its "goods" extra. @Before logs in a fresh customer, and favor() gives that customer
 * showcases directly in the favors table. The tests add the goods to a showcase and see the dialog
 * close, see a duplicate refused while the dialog stays open, create a named showcase from the add
 * area, and remove a showcase from the list. list() lays the list out so that rows exist to be
 * tapped.
 */
package com.lannoza.bmy.app.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The "add to showcase" dialog, started as the lists and detail screens start it, with a customer of the test's own. */
public class DialogActivityTest extends AppTest {

	/**
	 * The goods oid that every test adds; open() loads its row, and favoritems rows are checked
	 * against it.
	 */
	private static final String GOODS = "fd000000000000000000000000000011";

	private String custoid;

	@Before
	public void ownCustomer() {
		JsonObject customer = customer(newMobile());
		custoid = customer.get("customeroid").getAsString();
		login(customer);
	}

	@Test
	public void tappedGroupGetsTheGoodsAndDialogCloses() throws Exception {
		String favoroid = favor("j6f镜架");
		DialogActivity dialog = open();
		ListView list = list(dialog);
		assertEquals("j6f镜架", ((TextView) row(list, 0).findViewById(R.id.display_title)).getText().toString());
		// The position is passed as both the position and the id.
		list.performItemClick(row(list, 0), 0, 0);
		settle();
		assertEquals("操作成功", toast());
		assertTrue(dialog.isFinishing());
		// The new favoritems row must hold the goods oid and the fixed second oid checked below.
		JsonObject item = Store.find("favoritems", "favoriteoid", favoroid);
		assertEquals(GOODS, item.get("objoid").getAsString());
		assertEquals("1e500000000000000000000000000001", item.get("objoid2").getAsString());
	}

	@Test
	public void goodsAlreadyInGroupIsRefusedAndDialogStays() throws Exception {
		// The item already links GOODS to the showcase, so adding the goods again must be refused.
		JsonObject item = new JsonObject();
		item.addProperty("itemoid", Store.newOid());
		item.addProperty("favoriteoid", favor("j6f已有"));
		item.addProperty("objoid", GOODS);
		Store.table("favoritems").add(item);
		DialogActivity dialog = open();
		ListView list = list(dialog);
		list.performItemClick(row(list, 0), 0, 0);
		settle();
		assertEquals("该商品已在展架中", toast());
		// After a refusal the dialog stays open for another choice.
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void newGroupNeedsANameAndIsListed() throws Exception {
		DialogActivity dialog = open();
		click(dialog, R.id.new_favor);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.favor_add_area).getVisibility());
		// Confirming with an empty name is refused and stores nothing.
		click(dialog, R.id.favor_add_comfirm_new);
		assertEquals("请先填写展架名称", toast());
		assertNull(Store.find("favors", "customeroid", custoid));
		((EditText) dialog.findViewById(R.id.favor_name)).setText("j6f新展架");
		click(dialog, R.id.favor_add_comfirm_new);
		// A named showcase hides the add area, is stored under the customer, and appears in the
		// list.
		assertEquals(View.GONE, dialog.findViewById(R.id.favor_add_area).getVisibility());
		assertEquals("j6f新展架", Store.find("favors", "customeroid", custoid).get("favoritename").getAsString());
		ListView list = list(dialog);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("j6f新展架", ((TextView) row(list, 0).findViewById(R.id.display_title)).getText().toString());
	}

	@Test
	public void removedGroupLeavesTheStandInAndTheList() throws Exception {
		String favoroid = favor("j6f待删");
		DialogActivity dialog = open();
		ListView list = list(dialog);
		// The row's remove button deletes the showcase from both the favors table and the adapter.
		click(row(list, 0).findViewById(R.id.id_remove));
		assertEquals("操作成功", toast());
		assertNull(Store.find("favors", "favoriteoid", favoroid));
		assertEquals(0, list.getAdapter().getCount());
	}

	/** A showcase of the test's customer, as favorite_addFavor makes it. */
	private String favor(String name) {
		JsonObject favor = new JsonObject();
		favor.addProperty("favoriteoid", Store.newOid());
		favor.addProperty("customeroid", custoid);
		favor.addProperty("favoritename", name);
		favor.addProperty("ts", "2016-01-01 10:00:00");
		favor.addProperty("sys", false);
		Store.table("favors").add(favor);
		return favor.get("favoriteoid").getAsString();
	}

	private static DialogActivity open() throws Exception {
		// The extra is built from the stored goods row converted with Gson, so the dialog gets the
		// fields the table holds.
		GoodsBean goods = new Gson().fromJson(Store.find("goods", "goodsoid", GOODS), GoodsBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity_.class);
		intent.putExtra("goods", goods);
		return start(DialogActivity_.class, intent);
	}

	private static ListView list(DialogActivity dialog) {
		ListView list = dialog.findViewById(R.id.displays_list);
		// A ListView creates child rows only after measure and layout; without them getChildAt
		// returns null. A 600 by 600 pixel layout gives the rows these tests tap.
		list.measure(0, 0);
		list.layout(0, 0, 600, 600);
		return list;
	}

	private static View row(ListView list, int position) {
		View row = list.getChildAt(position);
		// Fails at once with an assertion when the row was not laid out.
		assertNotNull(row);
		return row;
	}
}
