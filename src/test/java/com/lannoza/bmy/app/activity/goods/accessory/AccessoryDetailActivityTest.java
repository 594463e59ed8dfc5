/*
 * Tests for the accessory detail screen, opened with a goodsoid extra. They check the name, code,
 * description, price and parameter rows; the recommendation grid and the screen it opens; the
 * comments tab with and without comments; and the message shown for an unknown oid. The collect
 * and buy buttons start login when logged out, and the showcase dialog or the order screen when
 * logged in, with the extras those screens read.
 */
package com.lannoza.bmy.app.activity.goods.accessory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.DialogActivity_;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.order.Sungls.SunglsOrderActivity_;
import com.lannoza.bmy.library.bean.goods.GoodsBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The accessory detail, started as ClensListFragment / CollegeSenceMain / FavorDetailActivity start it (extra goodsoid). */
public class AccessoryDetailActivityTest extends AppTest {

	/**
	 * A seeded accessory that has one comment and three recommended goods.
	 */
	private static final String CASE = "acc00000000000000000000000000001";

	private static AccessoryDetailActivity open(String goodsoid) throws Exception {
		return start(AccessoryDetailActivity_.class,
				new Intent(RuntimeEnvironment.getApplication(), AccessoryDetailActivity_.class).putExtra("goodsoid", goodsoid));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOpenedGoodsWithItsParamsCommentsAndRecommendation() throws Exception {
		AccessoryDetailActivity a = open(CASE);
		assertEquals("皮质眼镜盒", text(a.getWindow().getDecorView(), R.id.detail_goods_info_name));
		assertEquals("AC1001", text(a.getWindow().getDecorView(), R.id.detail_goods_info_desc));
		assertEquals("头层牛皮，磁吸开合，抗压保护", text(a.getWindow().getDecorView(), R.id.detail_goods_info_detail_desc));
		// The total shows the price with one decimal, as in 59.0.
		assertEquals("59.0", text(a.getWindow().getDecorView(), R.id.goods_price_total));
		ViewGroup params = a.findViewById(R.id.clens_param_container);
		// Parameter rows are in order: brand first, then material.
		assertEquals("品牌十八", text(params.getChildAt(0), R.id.val));
		assertEquals("皮质", text(params.getChildAt(1), R.id.val));
		GridView recommend = a.findViewById(R.id.detail_recommend);
		assertEquals(3, recommend.getAdapter().getCount());
		// The second recommendation is a frame, so the tap opens the frames detail and not another
		// accessory detail.
		recommend.performItemClick(recommend.getChildAt(1), 1, 1);
		Intent frame = shadowOf(a).getNextStartedActivity();
		assertEquals(FramesDetailActivity_.class.getName(), frame.getComponent().getClassName());
		assertEquals("fd000000000000000000000000000021", frame.getStringExtra("goodsoid"));

		click(a, R.id.goods_comment);
		ViewGroup tabs = a.findViewById(R.id.detail_tab_container);
		// The comment tab hides the first panel of the tab container and shows the second.
		assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, tabs.getChildAt(1).getVisibility());
		assertEquals("(评论人数1人)", text(a.getWindow().getDecorView(), R.id.goods_eva));
		assertEquals(View.GONE, a.findViewById(R.id.no_comments).getVisibility());
		View comment = ((ViewGroup) a.findViewById(R.id.comments_container)).getChildAt(0);
		// The commenter is shown with the middle digits of the number masked, exactly as checked
		// here.
		assertEquals("用户133****0007", text(comment, R.id.detail_comment_cust));
		assertEquals("眼镜盒很结实，皮质手感好", text(comment, R.id.detail_comment_cotent));
	}

	@Test
	public void goodsWithoutCommentsSaysSo() throws Exception {
		// A seeded accessory without comments: the empty text shows and the container gets no
		// child views.
		AccessoryDetailActivity a = open("acc00000000000000000000000000002");
		assertEquals("超细纤维眼镜布", text(a.getWindow().getDecorView(), R.id.detail_goods_info_name));
		assertEquals("(评论人数0人)", text(a.getWindow().getDecorView(), R.id.goods_eva));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_comments).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.comments_container)).getChildCount());
	}

	@Test
	public void unknownGoodsShowsTheServersMessage() throws Exception {
		open("acc0000000000000000000000000none");
		// An oid unknown to the backend gives its "goods does not exist" message as a toast.
		assertEquals("商品不存在", toast());
	}

	@Test
	public void collectAndBuyNeedLogin() throws Exception {
		AccessoryDetailActivity a = open(CASE);
		click(a, R.id.collect);
		assertEquals(LoginActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.buy);
		// Each getNextStartedActivity call takes one intent, so this one is the buy click's, which
		// carries type 0.
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("type", -1));
	}

	@Test
	public void collectOpensFavorDialogAndBuyOpensOrder() throws Exception {
		login();
		AccessoryDetailActivity a = open(CASE);
		click(a, R.id.collect);
		Intent dialog = shadowOf(a).getNextStartedActivity();
		assertEquals(DialogActivity_.class.getName(), dialog.getComponent().getClassName());
		GoodsBean goods = (GoodsBean) dialog.getSerializableExtra("goods");
		assertEquals(CASE, goods.getGoodsoid());
		// The goods extra carries category A, which the order screen also receives as its type.
		assertEquals("A", goods.getXcategory());

		click(a, R.id.buy);
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(SunglsOrderActivity_.class.getName(), order.getComponent().getClassName());
		assertEquals("A", order.getStringExtra("type"));
		assertEquals(CASE, order.getStringExtra("oid"));
		assertEquals("皮质眼镜盒", order.getStringExtra("goodsTitle"));
		assertEquals("59.0", order.getStringExtra("goodsCost"));
		// The image URL passed to the order screen is the goods' first picture.
		assertEquals("http://203.0.113.5:8090/bmyImages/bmyimgs/goods/a1-1.png", order.getStringExtra("url"));
	}
}
