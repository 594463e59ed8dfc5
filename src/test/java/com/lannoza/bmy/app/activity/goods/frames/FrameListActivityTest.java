/*
 * Robolectric tests of the grouped frames list, started with no extras or with a QueryBean. They
 * set tabs, chips, popups and the per-group more footer, then read the list back through shown(),
 * which turns each group into "header(sub):" followed by the last two digits of each shown goods
 * oid. Tests that add goods or change the dicts table undo it in a finally block; the goods copies
 * are added and removed while holding Store's class lock.
 */
package com.lannoza.bmy.app.activity.goods.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.adapter.mall.GroupListAdapter;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The grouped frames list: groups of goods_group, chips from the tabs, append, paging inside a
 * group, the four popups and a card opening the detail.
 */
public class FrameListActivityTest extends AppTest {

	private static final String F11 = "fd000000000000000000000000000011";

	/** MainActivity's favors: no extras; chips from the brand, shape, colour and lens tabs. */
	@Test
	public void tabChipsReloadOnAppendAndCardOpensDetail() throws Exception {
		FrameListActivity_ a = start(FrameListActivity_.class, new Intent());
		// Without extras every brand group shows, two goods each.
		assertEquals("[品牌一(2):11,12, 品牌二(2):21,22, 品牌三(2):31,32, 品牌七(2):41,42]", shown(a).toString());
		GridView brands = a.findViewById(R.id.brand_container);
		brands.performItemClick(brands.getChildAt(0), 0, 0);
		click(a, R.id.shape);
		click(a, R.id.square);
		click(a, R.id.color);
		GridView colors = a.findViewById(R.id.color_container);
		colors.performItemClick(colors.getChildAt(0), 0, 0);
		click(a, R.id.lens);
		click(((ViewGroup) a.findViewById(R.id.lens_brand)).getChildAt(0));
		assertEquals("[品牌一, 方形, 黑色, 品牌十四]", chips(a).toString());
		click(a, R.id.select_append);
		// The four chips together leave one goods, 11, under its brand.
		assertEquals("[品牌一(1):11]", shown(a).toString());
		ListView list = a.findViewById(R.id.mall_select_goods_container);
		// With one goods the row's second slot is invisible, and append hides after the reload.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.second).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.select_append).getVisibility());

		click(row(a, 0).findViewById(R.id.first));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(F11, detail.getStringExtra("goodsoid"));
		assertEquals("1e500000000000000000000000000001", detail.getStringExtra("goodsosid"));
	}

	/** GroupView, SeriesGridHeader and the brand grids pass a QueryBean: the first chip and key. */
	@Test
	public void queryIsFirstChipAndPagingSurvivesReload() throws Exception {
		QueryBean qb = new QueryBean();
		qb.setCode("F00101");
		qb.setName("光学镜架");
		FrameListActivity_ a = start(FrameListActivity_.class, new Intent().putExtra("query", qb));
		// The query's name becomes the only chip, and its code limits the groups to those whose
		// goods carry it.
		assertEquals("[光学镜架]", chips(a).toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.select_append).getVisibility());
		assertEquals("[品牌一(2):11,12, 品牌三(2):31,32]", shown(a).toString());

		// Tapping the chip removes it; append then reloads without the code, and quick_search is
		// gone.
		click(((ViewGroup) a.findViewById(R.id.search_conds_container)).getChildAt(0));
		click(a, R.id.select_append);
		assertEquals(View.GONE, a.findViewById(R.id.quick_search).getVisibility());
		// The more footer of the fourth group is tapped after the reload, and all four groups
		// still show their two goods.
		more(a, 3);
		assertEquals("[品牌一(2):11,12, 品牌二(2):21,22, 品牌三(2):31,32, 品牌七(2):41,42]", shown(a).toString());
	}

	/** "More" under a group asks the next page of that group and adds it there. */
	@Test
	public void moreAddsNextPageToItsGroup() throws Exception {
		List<JsonObject> extra = new ArrayList<>();
		synchronized (Store.class) {
			for (int i = 0; i < 9; i++) {
				JsonObject copy = Store.find("goods", "goodsoid", F11).deepCopy();
				// Nine copies of goods 11 end in 00 to 08, so shown() lists them by those digits.
				copy.addProperty("goodsoid", "fe00000000000000000000000000000" + i);
				extra.add(copy);
			}
			Store.table("goods").addAll(extra);
		}
		try {
			FrameListActivity_ a = start(FrameListActivity_.class, new Intent());
			// The header counts 11 goods (2 plus 9 copies) but the first page shows ten; 12 is
			// left for the next page.
			assertEquals("品牌一(11):11,00,01,02,03,04,05,06,07,08", shown(a).get(0));
			more(a, 1);
			assertEquals("品牌二(2):21,22", shown(a).get(1));
			more(a, 0);
			// More on group 0 adds its next page, so goods 12 comes after 08 in that group.
			assertTrue(shown(a).get(0).endsWith(",08,12"));
		} finally {
			synchronized (Store.class) {
				Store.table("goods").removeAll(extra);
			}
		}
	}

	@Test
	public void popupsGroupSortImageTypeAndColumns() throws Exception {
		FrameListActivity_ a = start(FrameListActivity_.class, new Intent());
		pick(a, R.id.group_by, 1);
		assertEquals("形状 ▼", ((TextView) a.findViewById(R.id.group_by)).getText().toString());
		// Grouping by shape puts the goods under shape headers.
		assertEquals("[圆形(2):21,22, 异形(2):41,42, 椭圆(2):31,32, 方形(2):11,12]", shown(a).toString());
		click(a, R.id.price);
		pick(a, R.id.price_order, 1);
		// The price order reverses pairs 31,32 and 11,12 while the two other groups keep theirs.
		assertEquals("[圆形(2):21,22, 异形(2):41,42, 椭圆(2):32,31, 方形(2):12,11]", shown(a).toString());

		GroupListAdapter adapter = (GroupListAdapter) ((ListView) a.findViewById(R.id.mall_select_goods_container)).getAdapter();
		pick(a, R.id.img_type, 1);
		// Picking the second image type switches the adapter into try-on mode.
		assertTrue(adapter.isIstry());
		pick(a, R.id.col_setting, 0);
		// The column pick makes a new adapter, so it is read again before checking one column.
		adapter = (GroupListAdapter) ((ListView) a.findViewById(R.id.mall_select_goods_container)).getAdapter();
		assertEquals(1, adapter.getCol());
	}

	/** A first load without goods, then an image type and the brand grid of four brands. */
	@Test
	public void imageTypeWithoutGoodsAndAShortBrandList() throws Exception {
		QueryBean qb = new QueryBean();
		qb.setCode("F09999");
		qb.setName("无");
		List<JsonObject> brands = new ArrayList<>();
		for (JsonObject value : Store.table("dicts")) {
			// Brand values are the dicts whose dict2code is F005 followed by two digits; only the
			// first four are kept for this test.
			if (value.get("dict2code").getAsString().matches("F005\\d\\d")) {
				brands.add(value);
			}
		}
		// kept is copied out of brands so it stays a separate list when the table is changed.
		List<JsonObject> kept = new ArrayList<>(brands.subList(0, 4));
		Store.table("dicts").removeAll(brands);
		Store.table("dicts").addAll(kept);
		try {
			FrameListActivity_ a = start(FrameListActivity_.class, new Intent().putExtra("query", qb));
			assertEquals("暂无相关商品", toast());
			assertEquals(4, ((GridView) a.findViewById(R.id.brand_container)).getAdapter().getCount());
			pick(a, R.id.img_type, 1);
			assertEquals("[]", shown(a).toString());
		} finally {
			// The trimmed four are removed and every original brand value is put back.
			Store.table("dicts").removeAll(kept);
			Store.table("dicts").addAll(brands);
		}
	}

	/** Conditions no frame meets: the stand-in's message, an empty list and the no-data text. */
	@Test
	public void conditionsWithoutGoodsShowNoData() throws Exception {
		FrameListActivity_ a = start(FrameListActivity_.class, new Intent());
		// common_smart is a condition no frame meets, so the reload empties the list and shows the
		// no-data text.
		click(a, R.id.common_smart);
		click(a, R.id.select_append);
		assertEquals("暂无相关商品", toast());
		assertEquals("[]", shown(a).toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.none_data_text).getVisibility());

		// Tapping it again clears it, leaving no chips, and the reload brings back all four
		// groups.
		click(a, R.id.common_smart);
		assertEquals("[]", chips(a).toString());
		click(a, R.id.select_append);
		assertEquals(4, shown(a).size());
		assertEquals(View.GONE, a.findViewById(R.id.none_data_text).getVisibility());
	}

	/** Opens a popup and taps its row. */
	private static void pick(FrameListActivity_ a, int id, int position) throws Exception {
		click(a, id);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A row view is built from the popup's adapter so performItemClick gets a real view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private static List<String> chips(FrameListActivity_ a) {
		List<String> chips = new ArrayList<>();
		ViewGroup conds = a.findViewById(R.id.search_conds_container);
		for (int i = 0; i < conds.getChildCount(); i++) {
			chips.add(((TextView) conds.getChildAt(i)).getText().toString());
		}
		return chips;
	}

	private static View row(FrameListActivity_ a, int position) {
		ListView list = a.findViewById(R.id.mall_select_goods_container);
		// Each row is built anew from the adapter, so rows off screen are read too.
		return list.getAdapter().getView(position, null, list);
	}

	/** Each group as shown: "header(sub):" and the last two digits of the goods in its rows. */
	private static List<String> shown(FrameListActivity_ a) {
		List<String> groups = new ArrayList<>();
		ListView list = a.findViewById(R.id.mall_select_goods_container);
		// A missing adapter is read as no rows, giving an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = row(a, i);
			if (row.findViewById(R.id.header).getVisibility() == View.VISIBLE) {
				groups.add(((TextView) row.findViewById(R.id.header_title)).getText() + "" + ((TextView) row.findViewById(R.id.header_sub_title)).getText() + ":");
			}
			for (int id : new int[] {R.id.first, R.id.second, R.id.third}) {
				View slot = row.findViewById(id);
				if (slot.getVisibility() == View.VISIBLE) {
					// Each visible slot's tag holds its GoodsBean; substring(30) keeps the last
					// two characters of the 32-character oid, so an oid ending in 11 adds "11".
					String oid = ((GoodsBean) slot.getTag()).getGoodsoid();
					String last = groups.get(groups.size() - 1);
					// A comma goes between goods but not right after the header's colon.
					groups.set(groups.size() - 1, last + (last.endsWith(":") ? "" : ",") + oid.substring(30));
				}
			}
		}
		return groups;
	}

	/** Taps "more" under the group at that index. */
	private static void more(FrameListActivity_ a, int group) throws Exception {
		ListView list = a.findViewById(R.id.mall_select_goods_container);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View footer = row(a, i).findViewById(R.id.footer);
			// group is counted down only on visible footers; for more(a, 1) the first footer turns
			// 1 into 0 and the second, meeting 0, is tapped.
			if (footer.getVisibility() == View.VISIBLE && group-- == 0) {
				click(footer);
				return;
			}
		}
	}
}
