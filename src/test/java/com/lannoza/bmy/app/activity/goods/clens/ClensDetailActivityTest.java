/*
 * Tests for the contact lens detail, opened with a goodsoid extra as a list row opens it. Logged
 * in, the detail shows the lens and its image, and buy opens the lens order with oid, degrees and
 * image; that order screen is then started to check its title, cost and one chip per degree.
 * Logged out, buy starts login for a result, and an unknown oid shows a message and finishes the
 * screen.
 */
package com.lannoza.bmy.app.activity.goods.clens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.order.clens.ClensOrderActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The contact lens detail (clens_detail), opened as the list's row tap opens it. */
public class ClensDetailActivityTest extends AppTest {

	private static ClensDetailActivity_ open(String goodsoid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClensDetailActivity_.class);
		intent.putExtra("goodsoid", goodsoid);
		return start(ClensDetailActivity_.class, intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsLensAndBuyOpensOrder() throws Exception {
		login();
		ClensDetailActivity_ d = open("c1e00000000000000000000000000001");
		assertEquals("月抛透明隐形眼镜", text(d, R.id.detail_goods_info_name));
		assertEquals("中含水水凝胶，防紫外线，舒适一整月", text(d, R.id.detail_goods_info_desc));
		assertEquals("89.0", text(d, R.id.goods_price_total));
		ImageView img = d.findViewById(R.id.goods_img);
		// The image arrives after the activity starts, so settle is given a condition that the
		// drawable has been set.
		settle(() -> img.getDrawable() != null);
		assertNotNull(img.getDrawable());

		click(d, R.id.buy);
		// peek leaves the intent in Robolectric's queue, so next(d) below can still start the
		// order screen from it.
		Intent buy = shadowOf(d).peekNextStartedActivity();
		assertEquals(ClensOrderActivity_.class.getName(), buy.getComponent().getClassName());
		assertEquals("c1e00000000000000000000000000001", buy.getStringExtra("oid"));
		// Degrees travel as one comma-separated string; the order screen turns it into one chip
		// per value, eight here.
		assertEquals("-100,-150,-200,-250,-300,-400,-500,-600", buy.getStringExtra("degrees"));
		assertTrue(buy.getStringExtra("url").endsWith("/goods/c1-1.png"));

		Activity order = next(d);
		assertEquals("月抛透明隐形眼镜", text(order, R.id.frames_goods_title));
		assertEquals("89.0", text(order, R.id.frames_goods_cost));
		ViewGroup chips = order.findViewById(R.id.left_opt_degrees);
		assertEquals(8, chips.getChildCount());
		assertEquals("-150", ((TextView) chips.getChildAt(1)).getText().toString());
	}

	@Test
	public void loggedOutBuyAsksLogin() throws Exception {
		ClensDetailActivity_ d = open("c1e00000000000000000000000000003");
		assertEquals("棕色美瞳月抛", text(d, R.id.detail_goods_info_name));
		click(d, R.id.buy);
		// Login is started for a result here, so the plain started-activity queue is not the one
		// read.
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("type", -1));
	}

	@Test
	public void unknownLensShowsMessageAndCloses() throws Exception {
		ClensDetailActivity_ d = open("c1e00000000000000000000000000099");
		assertEquals("商品不存在", toast());
		// After the not-found toast the detail screen closes itself.
		assertTrue(d.isFinishing());
	}
}
