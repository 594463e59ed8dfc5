/*
 * Robolectric tests of the customer centre, reached both through the main screen's footer tab and
 * through the centre activity started directly. Each test builds its screen, taps views with the
 * inherited click helper, and then checks visibility, texts, toasts and the intents the screen
 * started. The helpers centre and text are package-visible because the info and settings tests
 * reuse them. Started intents are taken from the shadow's queue in order, so each opened call must
 * come right after the click that started its screen.
 */
package com.lannoza.bmy.app.activity.customer.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Store;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.ChooseLoginTypeActivity_;
import com.lannoza.bmy.app.activity.customer.addr.CustomerAdressActivity_;
import com.lannoza.bmy.app.activity.customer.order.MineOrderActivity_;
import com.lannoza.bmy.app.activity.goods.tryin.TryInActivity;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.app.activity.order.GoodsCouponActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The 会员中心 tab of the main screen, and the customer centre screen no code starts. */
public class CustomerCenterFragmentTest extends AppTest {

	/** The main screen with the customer centre tab tapped. */
	static Activity centre() throws Exception {
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_cust);
		return main;
	}

	/**
	 * The cast assumes the view with this id is a TextView; an id that is not on the screen gives
	 * a NullPointerException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * This takes the next plain started activity from the shadow's queue, so an earlier start that
	 * was never taken would fail the class-name check. The intent is returned so callers can read
	 * its extras.
	 */
	private static Intent opened(Activity main, int id, Class<?> type) throws Exception {
		click(main, id);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loggedOutOffersTheLogin() throws Exception {
		Activity main = centre();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.avatar).getVisibility());
		// moreinfo is started for a result. Feeding back RESULT_CANCELED with no data must leave
		// the logged-out row showing.
		click(main, R.id.moreinfo);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		// When logged out, my_order only shows a toast. The login row opens the login-type chooser
		// with type 1.
		click(main, R.id.my_order);
		assertEquals("请先登录", toast());
		assertEquals(1, opened(main, R.id.login, ChooseLoginTypeActivity_.class).getIntExtra("type", 0));
	}

	@Test
	public void loggedInShowsTheCustomerAndItsLinks() throws Exception {
		login();
		Activity main = centre();
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
		assertEquals("测试用户", text(main, R.id.cust_name));
		assertEquals("100.00", text(main, R.id.deposits_val));
		// The expected count comes from the custtickets rows stored for the seeded customer, so it
		// follows whatever the store holds.
		assertEquals(String.valueOf(Store.all("custtickets", "custoid", CUSTOMER).size()), text(main, R.id.ticket_val));
		assertEquals("200", text(main, R.id.points_val));

		click(main, R.id.moreinfo);
		// moreinfo is started for a result, so it sits in the for-result queue and not in the
		// plain queue that opened() reads.
		ShadowActivity.IntentForResult info = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CustomerInfoActivity_.class.getName(), info.intent.getComponent().getClassName());
		assertEquals("ALL", opened(main, R.id.ticket, GoodsCouponActivity_.class).getStringExtra("goodsType"));
		assertEquals(3, opened(main, R.id.mine_tryin, TryInActivity.class).getIntExtra("tryInPosition", 0));
		opened(main, R.id.my_addr, CustomerAdressActivity_.class);
		opened(main, R.id.setting, CustomerSettingActivity_.class);
		opened(main, R.id.my_order, MineOrderActivity_.class);
	}

	@Test
	public void withoutANameTheMobileIsMasked() throws Exception {
		login();
		// With the stored name removed, the centre shows the mobile with its middle masked. For
		// 13800000000, the first three and last three digits stay and five stars replace the rest,
		// giving 138*****000.
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).removeKey("customername");
		assertEquals("138*****000", text(centre(), R.id.cust_name));
	}

	@Test
	public void loginElsewhereUpdatesTheCentre() throws Exception {
		// The centre is built before logging in. The updated name and points therefore show that
		// the tab reacts to the login-complete broadcast, not only to the state it read at
		// creation.
		Activity main = centre();
		login();
		main.sendBroadcast(new Intent("com.renrorel.vane.customer.LOG_IN_COMPLETE"));
		// settle() lets the broadcast's handling run before the assertions.
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
		assertEquals("测试用户", text(main, R.id.cust_name));
		assertEquals("200", text(main, R.id.points_val));
	}

	@Test
	public void shareCardSendsTheTypedMobile() throws Exception {
		login();
		Activity main = centre();
		click(main, R.id.share);
		// The share button shows a DialogFragment under the tag "dialog". Its view holds the
		// mobile field and the send button.
		View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getView();
		// An empty mobile is refused with a toast.
		click(dialog.findViewById(R.id.shared));
		assertEquals("请先填写手机号", toast());
		((TextView) dialog.findViewById(R.id.shared_mobile)).setText("13912340506");
		click(dialog.findViewById(R.id.shared));
		assertEquals("分享成功", toast());
		// The share is checked in the store: at least one cardshares row for the typed mobile must
		// belong to the logged-in customer.
		assertTrue(Store.all("cardshares", "mobile", "13912340506").stream().anyMatch(s -> CUSTOMER.equals(s.get("custoid").getAsString())));
	}

	@Test
	public void centreActivityShowsTheMaskedMobileAndItsLinks() throws Exception {
		login();
		Activity centre = start(CustomerCenterActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerCenterActivity_.class));
		assertEquals("138*****000", text(centre, R.id.cust_name));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.cust_name).getVisibility());
		opened(centre, R.id.my_addres, CustomerAdressActivity_.class);
		// mine_pres starts no screen. Instead it finishes the centre with RESULT_OK and the isPres
		// extra set to true.
		click(centre, R.id.mine_pres);
		assertTrue(centre.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
		assertTrue(shadowOf(centre).getResultIntent().getBooleanExtra("isPres", false));
	}
}
