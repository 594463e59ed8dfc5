/*
 * Tests the discover tab of ExpMainActivity_. discover() opens the tab, shown() reads the fragment
 * in the view pager, and card() scrolls a two-per-row list until it finds a showcase by its
 * FavorBean tag. pageToTheEnd() pulls up the hot list page by page, checking the page toasts and
 * row counts against the favors table. open() reduces a tapped card to its detail type and oid.
 * The tests cover own and others' cards on the hot tab, the single-page recommend tab, and the
 * mine tab, and check that the kept hot fragment pages again from its first page.
 */
package com.lannoza.bmy.app.activity.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.library.bean.favor.FavorBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 发现: the hot, recommend and mine tabs, the two paged lists and the detail each card opens. */
public class FavorMainFragmentTest extends AppTest {

	/** The main screen from the program's start, on its discover tab. */
	private static Activity discover() throws Exception {
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		click(main, R.id.footer_discover);
		return main;
	}

	private static Fragment shown(Activity main) {
		// The view pager's id serves as the container id for findFragmentById.
		return main.getFragmentManager().findFragmentById(R.id.favor_main_viewpager);
	}

	/** The card of that showcase, scrolled into view. */
	private static View card(PullToRefreshListView ptr, String favoriteoid) throws Exception {
		ListView list = ptr.getRefreshableView();
		// Only laid-out rows have child views, so each position is scrolled to before the visible
		// rows are searched.
		for (int row = 0; row < list.getCount(); row++) {
			list.setSelection(row);
			settle();
			for (int i = 0; i < list.getChildCount(); i++) {
				ViewGroup cards = (ViewGroup) list.getChildAt(i);
				for (int j = 0; j < cards.getChildCount(); j++) {
					View card = cards.getChildAt(j);
					// The match depends on the tag alone; a card whose tag is not a FavorBean is
					// skipped.
					if (card.getTag() instanceof FavorBean && favoriteoid.equals(((FavorBean) card.getTag()).getFavoriteoid())) {
						return card;
					}
				}
			}
		}
		// Reached only when no card matched after every row was scrolled to.
		throw new AssertionError("no card " + favoriteoid);
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/** Taps the card, returns the detail type and showcase of the screen it opened. */
	private static String open(Activity main, View card) throws Exception {
		click(card);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FavorDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// The two extras are joined as "type oid", for example "0 " followed by the oid for an own
		// showcase, so that one assert checks both.
		return detail.getIntExtra("inDetailType", -1) + " " + detail.getStringExtra("favoriteoid");
	}

	/** Pulls up page after page to the end of the hot list (10 showcases a page, two cards a row). */
	private static void pageToTheEnd(PullToRefreshListView ptr) throws Exception {
		// pages rounds up: 23 non-system showcases give (23 + 9) / 10 = 3 pages.
		int total = Store.all("favors", "sys", "false").size(), pages = (total + 9) / 10;
		// The first page holds 10 showcases, which is five rows of two.
		assertEquals(5, rows(ptr));
		for (int page = 2; page <= pages; page++) {
			pullUp(ptr);
			// Each pull must toast the page reached over the total, for example "2/3" and then
			// "3/3".
			assertEquals(page + "/" + pages, toast());
		}
		// An odd last card still takes a row: 23 showcases fill (23 + 1) / 2 = 12 rows.
		assertEquals((total + 1) / 2, rows(ptr));
		pullUp(ptr);
		assertEquals("已经是最后一页了", toast());
		// A pull past the last page must not leave the list refreshing.
		assertFalse(ptr.isRefreshing());
	}

	/** The rows of cards, without the list's header and footer. */
	private static int rows(PullToRefreshListView ptr) {
		// The two extra entries are subtracted, so a list with no cards gives 0.
		return ptr.getRefreshableView().getCount() - 2;
	}

	@Test
	public void hotPagesToTheEndAndOpensOwnAndOthersShowcases() throws Exception {
		login();
		Activity main = discover();
		assertTrue(shown(main) instanceof FavorHotFragment);
		assertTrue(main.findViewById(R.id.favor_main_hot_txt).isActivated());
		PullToRefreshListView ptr = main.findViewById(R.id.favor_hot_listV);
		pageToTheEnd(ptr);

		View own = card(ptr, "fa000000000000000000000000000021");
		assertEquals("by 测试用户", text(own, R.id.favor_create_user_txt));
		assertEquals("2016-05-10", text(own, R.id.favor_create_ts_txt));
		// The logged-in user's own showcase opens with detail type 0.
		assertEquals("0 fa000000000000000000000000000021", open(main, own));
		View other = card(ptr, "fa000000000000000000000000000001");
		assertEquals("by 李晓雨", text(other, R.id.favor_create_user_txt));
		// Another customer's showcase opens with detail type 1.
		assertEquals("1 fa000000000000000000000000000001", open(main, other));
	}

	@Test
	public void recommendAndMineTabsSwitchAndHotPagesAgainOnReturn() throws Exception {
		login();
		Activity main = discover();
		Fragment hot = shown(main);
		pageToTheEnd(main.findViewById(R.id.favor_hot_listV));

		click(main, R.id.favor_main_recommend_txt);
		assertTrue(shown(main) instanceof FavorRecommendFragment);
		assertTrue(main.findViewById(R.id.favor_main_recommend_txt).isActivated());
		assertFalse(main.findViewById(R.id.favor_main_hot_txt).isActivated());
		PullToRefreshListView ptr = main.findViewById(R.id.favor_recommend_listV);
		// The recommend tab lists only system showcases, all on one page, so the first pull
		// already toasts the last-page text.
		assertEquals((Store.all("favors", "sys", "true").size() + 1) / 2, rows(ptr));
		pullUp(ptr);
		assertEquals("已经是最后一页了", toast());
		View sys = card(ptr, "fa000000000000000000000000000032");
		assertEquals("by 比目鱼推荐", text(sys, R.id.favor_create_user_txt));
		// System showcases hide their date.
		assertEquals(View.GONE, sys.findViewById(R.id.favor_create_ts_txt).getVisibility());
		// A system showcase opens with detail type 2.
		assertEquals("2 fa000000000000000000000000000032", open(main, sys));

		click(main, R.id.favor_main_mine_txt);
		assertTrue(shown(main) instanceof FavorMineFragment);
		assertTrue(main.findViewById(R.id.favor_main_mine_txt).isActivated());
		click(main, R.id.favor_main_hot_txt);
		// Going back to the hot tab shows the same fragment instance as before.
		assertSame(hot, shown(main));
		// Paging again from five rows shows that the hot list went back to its first page.
		pageToTheEnd(main.findViewById(R.id.favor_hot_listV));
	}
}
