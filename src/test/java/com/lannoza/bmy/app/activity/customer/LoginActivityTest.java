/*
 * Drives the login screen through its account and password fields in three ways: reached by the
 * LOG_IN action resolved from the manifest, started for a result by the sunglasses detail screen,
 * and refusing a wrong password or empty fields. submit and pref are package-level helpers that
 * the other customer tests import. AppTest's @Before clears the preference helper's static field,
 * so pref reads null until a login in the same test stores a customer.
 */
package com.lannoza.bmy.app.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.app.activity.order.Sungls.SunglsOrderActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 登录: account and password, through the LOG_IN action and for a screen waiting on the result. */
public class LoginActivityTest extends AppTest {

	/**
	 * Fills both fields, then clicks login; click settles the main looper until the request queue
	 * is empty, so the customer_login answer has been handled when this returns.
	 */
	static void submit(Activity login, String account, String pwd) throws InterruptedException {
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		click(login, R.id.login);
	}

	/**
	 * Reads through the same SharedPreferenceHelper.getInstance that AppTest.login writes with.
	 */
	static Object pref(String key) {
		return SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getValue(key);
	}

	/** BaseBmyFragmentActivity.login(): the action with type 1, resolved through the manifest. */
	@Test
	public void actionOpensLoginThatStoresTheCustomer() throws Exception {
		Intent intent = new Intent("com.renrorel.vane.customer.LOG_IN").putExtra("type", 1);
		// Resolving the implicit intent checks the manifest's filter; setting the resolved
		// component afterwards lets start build that exact class.
		ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		assertEquals(LoginActivity_.class.getName(), target.getClassName());
		Activity login = start(LoginActivity_.class, intent.setComponent(target));

		submit(login, "13800000000", "123456");
		assertTrue(Backend.secure("customer_login"));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(CUSTOMER, pref("customeroid"));
		assertEquals("13800000000", pref("mobile"));
		assertEquals("C00203", pref("login_type"));
		// get(0) expects the completion broadcast to be the first one the application sent in this
		// test.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.renrorel.vane.customer.LOG_IN_COMPLETE", sent.getAction());
	}

	/** The sunglasses detail asks for login (type 0) before buying and buys once it gets RESULT_OK. */
	@Test
	public void waitingScreenGetsOkAndGoesOn() throws Exception {
		Activity detail = start(SunglsDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), SunglsDetailActivity_.class)
				.putExtra("goodsoid", "5d000000000000000000000000000011"));
		// With nobody logged in, the buy tap starts the login for a result.
		click(detail, R.id.detail_buy);
		// Peeking leaves the request queued, so next can still consume and start it, while the
		// intent is kept for receiveResult below.
		Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
		Activity login = next(detail);
		// The waiting screen passes type 0, unlike the 1 the LOG_IN action carries in the test
		// above.
		assertEquals(0, login.getIntent().getIntExtra("type", -1));

		submit(login, "13800000000", "123456");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not route results between activities itself, so the login's code and
		// intent are handed to the detail with the intent it asked with.
		shadowOf(detail).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(SunglsOrderActivity_.class.getName(), order.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheMessage() throws Exception {
		// No type extra here; the refusals need none.
		Activity login = start(LoginActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class));
		submit(login, "13800000000", "654321");
		assertEquals("密码错误", toast());
		assertFalse(login.isFinishing());
		// Nothing was stored, because the failed login wrote no customer after the per-test reset.
		assertNull(pref("customeroid"));
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		Activity login = start(LoginActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class));
		// Both submits run on the same screen; the second refusal shows that the first left it
		// open.
		submit(login, "", "123456");
		assertEquals("账号不能为空", toast());
		submit(login, "13800000000", "");
		assertEquals("密码不能为空", toast());
		assertFalse(login.isFinishing());
		assertNull(pref("customeroid"));
	}
}
