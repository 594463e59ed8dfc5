/*
 * Drives the sunglasses detail screen through the extras a list card sends and checks what it
 * shows: name, price, colours, comments and recommendations. It also checks the screens its
 * buttons start: gallery, showcase dialog, consult list, order, login and try-in. Tests read the
 * fixture goods DOC from the backend store, so the expected texts are that row's values. Clicks
 * that reload data are followed by settle before asserting, and the started helper takes the
 * queued intents in order.
 */
package com.lannoza.bmy.app.activity.goods.sungls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.common.PhotoGallery_;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.app.activity.order.Sungls.SunglsOrderActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.renrorel.consult.activity.ConsultUserList;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 太阳镜详情, started as a sunglasses list card starts it. */
public class SunglsDetailActivityTest extends AppTest {

	/**
	 * The fixture sunglasses every test opens; its stored name, price and images are the values
	 * asserted below.
	 */
	private static final String DOC = "5d000000000000000000000000000011";

	@Test
	public void showsGoodsWithCommentsAndBannerOpensGallery() throws Exception {
		Activity detail = open(DOC);
		assertEquals("偏光飞行员太阳镜", text(detail, R.id.detail_goods_info_name));
		// The price text is the number formatted as a decimal, so 459 appears as "459.0".
		assertEquals("459.0", text(detail, R.id.goods_price_total));
		assertEquals(2, ((GridView) detail.findViewById(R.id.detail_docs)).getAdapter().getCount());
		assertEquals("(评论人数2人)", text(detail, R.id.goods_eva));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.comments_container)).getChildCount());
		ViewPager banners = detail.findViewById(R.id.goods_detail_img_view_pager);
		// A click on the first banner page starts the gallery with a one-photo list and index 0
		// active.
		click(banners.getChildAt(0));
		Intent gallery = started(detail, PhotoGallery_.class);
		assertEquals(1, ((List<?>) gallery.getSerializableExtra("photos")).size());
		assertEquals(0, gallery.getIntExtra("actived", -1));
	}

	@Test
	public void otherColourChangesPriceAndComments() throws Exception {
		Activity detail = open(DOC);
		GridView docs = detail.findViewById(R.id.detail_docs);
		// Item 0 is the colour already shown, so the comment count stays at 2; item 1 is a
		// different colour with its own price and no comments.
		docs.performItemClick(docs.getChildAt(0), 0, 0);
		// The colour reload is asynchronous, so settle runs before each assertion.
		settle();
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.comments_container)).getChildCount());
		docs.performItemClick(docs.getChildAt(1), 1, 1);
		settle();
		assertEquals("489.0", text(detail, R.id.goods_price_total));
		assertTrue(docs.getChildAt(1).findViewById(R.id.mr_common_image_active).isActivated());
		assertEquals("(评论人数0人)", text(detail, R.id.goods_eva));
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.comments_container)).getChildCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_comments).getVisibility());
	}

	@Test
	public void recommendationOpensThatSunglasses() throws Exception {
		Activity detail = open(DOC);
		GridView recommends = detail.findViewById(R.id.detail_recommend);
		assertEquals(2, recommends.getAdapter().getCount());
		// The first recommended goods opens in a new detail, and next returns that activity so its
		// intent and title can be read.
		recommends.performItemClick(recommends.getChildAt(0), 0, 0);
		Activity other = next(detail);
		assertEquals("5d000000000000000000000000000021", other.getIntent().getStringExtra("goodsoid"));
		assertEquals("复古圆形太阳镜", text(other, R.id.detail_goods_info_name));
	}

	@Test
	public void collectAddsTheColourToAShowcase() throws Exception {
		JsonObject customer = customer(newMobile());
		login(customer);
		// A showcase row owned by the new customer, added so the collect dialog has an entry to
		// pick.
		JsonObject favor = new JsonObject();
		favor.addProperty("favoriteoid", Store.newOid());
		favor.addProperty("customeroid", customer.get("customeroid").getAsString());
		favor.addProperty("favoritename", "j6b太阳镜");
		favor.addProperty("ts", "2016-01-01 00:00:00");
		favor.addProperty("sys", false);
		Store.table("favors").add(favor);
		Activity detail = open(DOC);
		click(detail, R.id.detail_collect);
		Activity dialog = next(detail);
		ListView list = dialog.findViewById(R.id.displays_list);
		// A ListView creates its child views only on layout, so without measure and layout
		// getChildAt(0) would be null.
		list.measure(0, 0);
		list.layout(0, 0, 600, 600);
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertEquals("操作成功", toast());
		// Picking the showcase writes a favoritems row that links it to DOC with category S.
		JsonObject item = Store.find("favoritems", "favoriteoid", favor.get("favoriteoid").getAsString());
		assertEquals(DOC, item.get("objoid").getAsString());
		assertEquals("S", item.get("category").getAsString());
	}

	@Test
	public void loggedInConsultAndBuyStartTheirScreens() throws Exception {
		login();
		Activity detail = open(DOC);
		click(detail, R.id.detail_communicate);
		// The consult list gets the goods as a bundle with its oid and category S.
		Bundle goods = started(detail, ConsultUserList.class).getBundleExtra("goods");
		assertEquals(DOC, goods.getString("goodsoid"));
		assertEquals("S", goods.getString("category"));
		// Each started call consumes one queued intent, so this one reads the order screen rather
		// than the consult list again.
		click(detail, R.id.detail_buy);
		Intent order = started(detail, SunglsOrderActivity_.class);
		assertEquals("S", order.getStringExtra("type"));
		assertEquals(DOC, order.getStringExtra("oid"));
		assertEquals("偏光飞行员太阳镜", order.getStringExtra("goodsTitle"));
		assertEquals("459.0", order.getStringExtra("goodsCost"));
		// The order gets the URL of the goods' first image.
		assertEquals("http://203.0.113.5:8090/bmyImages/bmyimgs/goods/s11-1.png", order.getStringExtra("url"));
	}

	@Test
	public void loggedOutCollectAsksLoginAndCancelBuysNothing() throws Exception {
		Activity detail = open(DOC);
		click(detail, R.id.detail_collect);
		Intent login = started(detail, LoginActivity_.class);
		assertEquals(0, login.getIntExtra("type", -1));
		// A cancelled login result must not go on to start anything.
		shadowOf(detail).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void tryKeepsTheColourForTryInAndItsPickReloads() throws Exception {
		Activity detail = open(DOC);
		click(detail, R.id.try_glasses);
		ShadowActivity.IntentForResult tryIn = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TryInActivity.class.getName(), tryIn.intent.getComponent().getClassName());
		// The try button starts try-in for result with position 2, and first stores a JSON list of
		// tried goods that begins with DOC.
		assertEquals(2, tryIn.intent.getIntExtra("tryInPosition", 0));
		String tries = (String) SharedPreferenceHelper.getInstance(detail).getValue("TRY_GOODS_LIST");
		assertTrue(tries, tries.startsWith("[{\"goodsoid\":\"" + DOC + "\""));
		// An OK result naming another goodsoid makes the detail reload with that goods, so its
		// title changes.
		shadowOf(detail).receiveResult(tryIn.intent, Activity.RESULT_OK,
				new Intent().putExtra("goodsoid", "5d000000000000000000000000000031"));
		settle();
		assertEquals("运动变色太阳镜", text(detail, R.id.detail_goods_info_name));
	}

	@Test
	public void unknownGoodsShowsMessageAndCloses() throws Exception {
		Activity detail = open("5d0000000000000000000000000000ff");
		assertEquals("商品不存在", toast());
		// For a goodsoid the store lacks, the screen shows the message and finishes.
		assertTrue(detail.isFinishing());
	}

	/** The extras SunglsListFragment's card puts. */
	private static Activity open(String goodsoid) throws Exception {
		// The (String) cast picks the putExtra(String, String) overload; a bare null would be
		// ambiguous and would not compile.
		return start(SunglsDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), SunglsDetailActivity_.class)
				.putExtra("goodsoid", goodsoid).putExtra("goodsosid", (String) null).putExtra("inDetailType", 2005));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the next started intent targets that class and returns it; each call takes the
	 * next intent in the queue.
	 */
	private static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
