/*
 * Opens the mall footer tab of the experimental main activity and checks the magazine list built
 * from the "magazines" table. It checks the row texts, the browse count with its 9999+ cap, a tap
 * that raises the stored count by one, and the cover list started with fixed extras. The second
 * test puts a copy of the seeded magazine at the head of the table. It leaves the tab and comes
 * back, then checks that tapping a position opens the magazine at that position. The copy is
 * removed in finally, so later tests see the seeded table again.
 */
package com.lannoza.bmy.app.activity.mall;

import static org.junit.Assert.assertEquals;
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
import com.lannoza.bmy.app.activity.goods.GoodsCoverActivity_;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The 商城 tab of the main screen: magazines from home_magazine. */
public class MallMagazineFragmentTest extends AppTest {

	/**
	 * Oid of the seeded magazine. Both tests read it, and the second test copies it.
	 */
	private static final String MAGAZINE = "3a900000000000000000000000000001";

	@Test
	public void tapCountsMagazineAndOpensItsCoverList() throws Exception {
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		click(main, R.id.footer_mall);
		ListView list = main.findViewById(R.id.magazines);
		// The count is read before the tap, so the later check can expect exactly num + 1.
		int num = Store.find("magazines", "magazineoid", MAGAZINE).get("num").getAsInt();
		// A null convertView makes the adapter build a new row that holds only this item's data.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("夏日太阳镜挑选指南", text(row, R.id.magazine_title));
		assertEquals("已有" + num + "人浏览", text(row, R.id.magazine_collect_num));
		// more than 10000 views show as 9999+
		assertEquals("已有9999+人浏览", text(list.getAdapter().getView(1, null, list), R.id.magazine_collect_num));
		list.performItemClick(row, 0, 0);
		// settle runs before the table is read again, so the count update from the tap is
		// finished.
		settle();
		assertEquals(num + 1, Store.find("magazines", "magazineoid", MAGAZINE).get("num").getAsInt());
		Intent cover = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsCoverActivity_.class.getName(), cover.getComponent().getClassName());
		assertEquals("S", cover.getStringExtra("cate"));
		assertEquals(0, cover.getIntExtra("type", 1));
		assertEquals("U00301", cover.getStringExtra("assigned"));
	}

	@Test
	public void showsEachReplyAndTapOpensTheTappedRow() throws Exception {
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		click(main, R.id.footer_mall);
		// deepCopy keeps the edits below off the seeded row, which the finally block could not
		// restore.
		JsonObject added = Store.find("magazines", "magazineoid", MAGAZINE).deepCopy();
		added.addProperty("magazineoid", Store.newOid());
		added.addProperty("text", "新到的杂志");
		added.addProperty("key", "H00203");
		// Inserting at index 0 moves the seeded magazine to position 1. That is the position
		// tapped below, and it must still send "U00301".
		Store.table("magazines").add(0, added);
		try {
			// The tab switch away and back comes before the list is read, so the list is looked up
			// after the insert.
			click(main, R.id.footer_main);
			click(main, R.id.footer_mall);
			ListView list = main.findViewById(R.id.magazines);
			// 3 means the inserted row plus the two seeded rows.
			assertEquals(3, list.getAdapter().getCount());
			assertEquals("新到的杂志", text(list.getAdapter().getView(0, null, list), R.id.magazine_title));
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			settle();
			assertEquals("U00301", shadowOf(main).getNextStartedActivity().getStringExtra("assigned"));
		} finally {
			// The copy is removed by identity, in finally, so a failed assertion still leaves the
			// table as it was seeded.
			Store.table("magazines").remove(added);
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
