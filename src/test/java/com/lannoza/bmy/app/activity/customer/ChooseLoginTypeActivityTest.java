package com.lannoza.bmy.app.activity.customer;

import static com.lannoza.bmy.app.activity.customer.LoginActivityTest.pref;
import static com.lannoza.bmy.app.activity.customer.LoginActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import backend.Backend;
import backend.Store;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.order.frame.FrameOrderActvity_;
import com.lannoza.bmy.app.activity.wxapi.WXEntryActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 选择登录方式: phone opens the phone login; WeChat and QQ are not on this phone. */
public class ChooseLoginTypeActivityTest extends AppTest {

	/** The frame detail asks for login (type 0) before buying; the phone login's result reaches it. */
	@Test
	public void phoneOpensLoginWhoseResultReachesTheWaitingScreen() throws Exception {
		Activity detail = start(FramesDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FramesDetailActivity_.class)
				.putExtra("goodsoid", "fd000000000000000000000000000011").putExtra("goodsosid", "1e500000000000000000000000000001"));
		click(detail, R.id.buy);
		Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
		Activity choose = next(detail);
		click(choose, R.id.login_mobile_txt);
		assertTrue(choose.isFinishing());
		Intent action = shadowOf(choose).peekNextStartedActivity();
		assertEquals("com.renrorel.vane.customer.LOG_IN", action.getAction());
		assertEquals(1, action.getIntExtra("type", 0));
		// the system hands the login's result to the screen that waits on the choice
		assertTrue((action.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		Activity login = next(choose);
		assertTrue(login instanceof LoginActivity_);
		submit(login, "13800000000", "123456");
		assertEquals(CUSTOMER, pref("customeroid"));
		shadowOf(detail).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(FrameOrderActvity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wechatAndQqAreNotInstalled() throws Exception {
		Activity choose = start(ChooseLoginTypeActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ChooseLoginTypeActivity_.class).putExtra("type", 1));
		click(choose, R.id.login_wechat_txt);
		assertEquals("您的手机上并未安装微信，请选择其他登陆方式", toast());
		click(choose, R.id.login_qq_txt);
		assertEquals("您的手机上并未安装QQ，请选择其他登陆方式", toast());
		assertFalse(choose.isFinishing());
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	/** WeChat answers the sign-in through wxapi.WXEntryActivity; the code gives the openid to log in with. */
	@Test
	public void wechatAnswerLogsIn() throws Exception {
		Activity choose = start(ChooseLoginTypeActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ChooseLoginTypeActivity_.class).putExtra("type", 1));
		// the dialog the WeChat tap shows when WeChat is installed (it never is here)
		Field p = ChooseLoginTypeActivity.class.getDeclaredField("p");
		p.setAccessible(true);
		ProgressDialog dialog = new ProgressDialog(choose);
		dialog.show();
		p.set(choose, dialog);

		assertTrue(answer("wxcode9999").isFinishing());
		assertEquals("微信授权失败", toast());
		assertFalse(dialog.isShowing());
		assertFalse(choose.isFinishing());

		answer("wxcode0001");
		assertTrue(choose.isFinishing());
		assertEquals(Store.find("customers", "wxaccount", "wxopenid0001").get("customeroid").getAsString(), pref("customeroid"));
		assertTrue(Backend.secure("customer_login"));
		assertTrue(Backend.secure("tripartite_wechatuser"));
		assertEquals("wxopenid0001", pref("openid"));
		assertEquals("微信用户", pref("wxnickname"));
		assertEquals("C00204", pref("login_type"));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.renrorel.vane.customer.LOG_IN_COMPLETE", sent.getAction());
	}

	/** The intent WeChat sends back after a sign-in: command type 1 and the code. */
	private static Activity answer(String code) throws Exception {
		return start(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", code));
	}
}
