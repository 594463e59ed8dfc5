/*
 * Robolectric tests of the contact lens list, reached either through the main screen's mall tab
 * and brand grid or started directly with a QueryBean. They tap condition controls and chips,
 * press select_append to reload, simulate pull-ups and check row counts, titles, toasts and the
 * detail intent. Goods copies added for paging are removed in a finally block so the shared goods
 * table is restored.
 */
package com.lannoza.bmy.app.activity.goods.clens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.MainActivity_;
import com.lannoza.bmy.app.bean.goods.frames.QueryBean;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The contact lens list (clens_list_main), opened from the mall's brand grid. */
public class ClensListActiityTest extends AppTest {

	/** Main screen, 商城 tab, brand cell 5 (品牌四, H00201): c1 (N) and c4 (H) carry it. */
	private static ClensListActiity open() throws Exception {
		MainActivity_ main = start(MainActivity_.class, new Intent());
		// Child 1 of main_subnav is the mall tab that holds the brand grid.
		click(((ViewGroup) main.findViewById(R.id.main_subnav)).getChildAt(1));
		GridView brands = main.findViewById(R.id.cate_brand);
		brands.performItemClick(brands.getChildAt(5), 5, 5);
		// The list screen is the one the brand tap started.
		return (ClensListActiity) next(main);
	}

	private static ListView list(ClensListActiity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
	}

	private static int rows(ClensListActiity a) {
		ListView list = list(a);
		// The adapter count includes header and footer items, which are subtracted to leave goods
		// rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first goods row shown (position 0 is the pull-to-refresh header). */
	private static View firstRow(ClensListActiity a) {
		// The header sits at position 0, so goods 0 is child 1 when the list is not scrolled.
		return list(a).getChildAt(1 - list(a).getFirstVisiblePosition());
	}

	@Test
	public void brandOpensListAndRowTapOpensDetail() throws Exception {
		ClensListActiity a = open();
		TextView chip = (TextView) ((ViewGroup) a.findViewById(R.id.search_conds_container)).getChildAt(0);
		assertEquals("品牌四", chip.getText().toString());
		// select_append stays hidden until a condition changes.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.select_append).getVisibility());
		assertEquals(2, rows(a));
		assertEquals("月抛透明隐形眼镜", ((TextView) firstRow(a).findViewById(R.id.goods_title)).getText().toString());
		assertEquals(4, ((GridView) a.findViewById(R.id.brand_container)).getAdapter().getCount());
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.color_container)).getChildCount());

		click(firstRow(a));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ClensDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("c1e00000000000000000000000000001", detail.getStringExtra("goodsoid"));
	}

	@Test
	public void chosenConditionsReloadOnAppend() throws Exception {
		ClensListActiity a = open();
		ViewGroup chips = a.findViewById(R.id.search_conds_container);
		View append = a.findViewById(R.id.select_append);
		click(a, R.id.cate_care_solution);
		// Picking the care solution category makes select_append appear; pressing it reloads and
		// hides it again.
		assertEquals(View.VISIBLE, append.getVisibility());
		click(append);
		assertEquals(1, rows(a));
		assertEquals("多功能护理液 360ml", ((TextView) firstRow(a).findViewById(R.id.goods_title)).getText().toString());
		assertEquals(View.INVISIBLE, append.getVisibility());

		// removing the category's chip drops the category (ctype H) too
		click(chips.getChildAt(1));
		assertFalse(a.findViewById(R.id.cate_care_solution).isActivated());
		click(append);
		assertEquals(2, rows(a));

		// The care tab hides the contact lens category group and shows the uv group instead.
		click(a, R.id.care);
		assertTrue(a.findViewById(R.id.care).isActivated());
		assertEquals(View.GONE, ((View) a.findViewById(R.id.cate_clens).getParent()).getVisibility());
		assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.uv).getParent()).getVisibility());
		click(a, R.id.uv);
		click(append);
		assertEquals(1, rows(a));

		click(a, R.id.glasses);
		GridView brands = a.findViewById(R.id.brand_container);
		assertEquals(View.VISIBLE, brands.getVisibility());
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		// A brand picked from the grid is appended as the last chip.
		assertEquals("品牌十五", ((TextView) chips.getChildAt(chips.getChildCount() - 1)).getText().toString());
		click(append);
		assertEquals("暂无相关商品", toast());
		// After an empty result the pull-to-refresh view must not be left refreshing.
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.listView)).isRefreshing());
	}

	@Test
	public void pullUpLoadsNextPageThenSaysLastPage() throws Exception {
		List<JsonObject> goods = Store.table("goods");
		// The copies get oids built from the j4f prefix and carry only code J4F01, which the query
		// below asks for.
		addCopies("c1e00000000000000000000000000001", "c1e0000000000000000000000j4f00", "J4F01");
		try {
			// built as MallCenterActivity.brandItemClick builds it
			QueryBean query = new QueryBean();
			query.setCode("J4F01");
			query.setName("测试品牌");
			ClensListActiity a = start(ClensListActiity_.class,
					new Intent(RuntimeEnvironment.getApplication(), ClensListActiity_.class).putExtra("query", query));
			PullToRefreshListView list = a.findViewById(R.id.listView);
			// Ten rows make the first page; the pull-up adds the eleventh and a further one only
			// toasts that this is the last page.
			assertEquals(10, rows(a));
			pullUp(list);
			assertEquals(11, rows(a));
			pullUp(list);
			assertEquals("已经是最后一页了", toast());
			assertEquals(11, rows(a));
			assertFalse(list.isRefreshing());
		} finally {
			// Rows are removed by the j4f part of their oid, matching the prefix the copies were
			// given.
			goods.removeIf(row -> row.get("goodsoid").getAsString().contains("j4f"));
		}
	}
}
