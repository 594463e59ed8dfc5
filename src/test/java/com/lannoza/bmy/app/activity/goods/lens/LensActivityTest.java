/*
 * Exercises the lens picker as the frame detail opens it, with one GoodsBean for the package lens
 * under goods. Rows are read from the list inside the PullToRefreshListView; rows and row leave
 * out the header and footer views its adapter includes. Each filter button opens a popup, and
 * chips clicks the button and returns the content of that popup. Tapping a row returns that lens
 * as the result, and back returns RESULT_CANCELED with no data. The paging test adds lens copies
 * to the Store and removes them in finally, so later tests see the table as it was.
 */
package com.lannoza.bmy.app.activity.goods.lens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The lens picker, opened by FramesDetailActivity's "more lenses" with the package lens. */
public class LensActivityTest extends AppTest {

	private static final String L1 = "1e500000000000000000000000000001";

	/** As FramesDetailActivity.moreLens builds it from the default lens 1.56 非球面镜片 (100). */
	private static LensActivity_ open() throws Exception {
		// Only title, oid and lprice are set, which is all this test gives the starting lens.
		GoodsBean lens = new GoodsBean();
		lens.setGoodstitle("1.56 非球面镜片");
		lens.setGoodsoid(L1);
		lens.setLprice(100);
		return start(LensActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LensActivity_.class).putExtra("goods", lens));
	}

	private static ListView list(Activity a) {
		// getRefreshableView returns the plain ListView inside the pull-to-refresh wrapper; that
		// ListView holds the adapter and the header and footer views.
		return ((PullToRefreshListView) a.findViewById(R.id.one_row_container)).getRefreshableView();
	}

	private static int rows(Activity a) {
		ListView list = list(a);
		// For example, with one header and one footer, an adapter count of 6 gives 6 - 1 - 1 = 4
		// goods rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The goods row at that position (position 0 is the pull-to-refresh header). */
	private static View row(Activity a, int i) throws InterruptedException {
		// settle runs first, so a reload started by a filter has built its rows before the child
		// is looked up.
		settle();
		// Children are indexed from the first visible position. Adding 1 skips the header, and
		// subtracting the first visible position keeps the index right after a scroll: i = 1 with
		// nothing scrolled reads child 2.
		return list(a).getChildAt(1 + i - list(a).getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens a filter's popup and gives its chips. */
	private static ViewGroup chips(Activity a, int id) throws InterruptedException {
		click(a, id);
		// The application's newest popup window is taken, so each filter click must come before
		// its chips are read.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void tapReturnsLensAndBackReturnsNothing() throws Exception {
		LensActivity_ a = open();
		// With no filter, four lenses are listed.
		assertEquals(4, rows(a));
		View second = row(a, 1);
		assertEquals("1.60 防蓝光镜片", text(second, R.id.goods_title));
		// The price is shown with the prefix 加 RMB, and the degree range is shown in parentheses.
		assertEquals("加 RMB160.0", text(second, R.id.goods_price));
		assertEquals("(-600~0)", text(second, R.id.degree));
		// A tap finishes the picker at once with RESULT_OK and puts the tapped lens under goods,
		// which is the extra the frame detail reads.
		click(second);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1e500000000000000000000000000002", ((GoodsBean) shadowOf(a).getResultIntent().getSerializableExtra("goods")).getGoodsoid());

		// the second price order lists the dearest lens first
		LensActivity_ sorted = open();
		ListView orders = (ListView) chips(sorted, R.id.price);
		// The price popup content is a ListView. performItemClick with a null view selects
		// position 1.
		orders.performItemClick(null, 1, 1);
		settle();
		assertEquals("1.74 变色镜片", text(row(sorted, 0), R.id.goods_title));

		LensActivity_ b = open();
		// Back sets no result, so the shadow reports RESULT_CANCELED and a null result intent.
		click(b, R.id.bmy_back_img);
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertNull(shadowOf(b).getResultIntent());
	}

	@Test
	public void chipsFilterAndCanBeRemoved() throws Exception {
		LensActivity_ a = open();
		ViewGroup brands = chips(a, R.id.sales);
		assertEquals("品牌十五", ((TextView) brands.getChildAt(1)).getText().toString());
		click(brands.getChildAt(1));
		// Brand chip 1 narrows the list to a single lens.
		assertEquals(1, rows(a));
		// another brand replaces the first one
		click(brands.getChildAt(3));
		// isActivated is how a chip shows it is selected, and chip 1 loses it once chip 3 is
		// chosen.
		assertFalse(brands.getChildAt(1).isActivated());
		assertEquals("1.74 变色镜片", text(row(a, 0), R.id.goods_title));

		ViewGroup functions = chips(a, R.id.filter);
		assertEquals("防蓝光", ((TextView) functions.getChildAt(0)).getText().toString());
		click(functions.getChildAt(0));
		// A combination with no match toasts 暂无相关商品 and shows the noData view in place of the
		// list.
		assertEquals("暂无相关商品", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.noData).getVisibility());

		// tapping the chosen chips again removes their filters
		click(functions.getChildAt(0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.one_row_container).getVisibility());
		// With the function filter cleared, the one lens of the remaining brand is back; clearing
		// the brand too restores all four.
		assertEquals(1, rows(a));
		click(brands.getChildAt(3));
		assertEquals(4, rows(a));

		ViewGroup indexes = chips(a, R.id.cate);
		// Index chip 2 puts 1.67 超薄镜片 first.
		click(indexes.getChildAt(2));
		assertEquals("1.67 超薄镜片", text(row(a, 0), R.id.goods_title));
	}

	@Test
	public void pullUpPagesAndFilterStartsAgain() throws Exception {
		// The list is taken before rows are added, so the finally block removes from that same
		// table.
		List<JsonObject> goods = Store.table("goods");
		// After this, the unfiltered list has 15 lenses: a first page of 10 and a second page of
		// 5.
		addCopies(L1, "1e50000000000000000000000j6e00", "L00101");
		try {
			LensActivity_ a = open();
			PullToRefreshListView list = a.findViewById(R.id.one_row_container);
			assertEquals(10, rows(a));
			pullUp(list);
			assertEquals(15, rows(a));
			pullUp(list);
			// A third pull with nothing left toasts 已经是最后一页了 and adds no rows.
			assertEquals("已经是最后一页了", toast());
			// 品牌十四: 12 lenses, paged again from page 1
			click(chips(a, R.id.sales).getChildAt(0));
			assertEquals(10, rows(a));
			pullUp(list);
			// The page size stays at 10, so after the reset one pull adds the remaining 12 - 10 =
			// 2.
			assertEquals(12, rows(a));
		} finally {
			// Every row whose oid contains j6e is removed, even when an assertion above has
			// failed.
			goods.removeIf(row -> row.get("goodsoid").getAsString().contains("j6e"));
		}
	}
}
