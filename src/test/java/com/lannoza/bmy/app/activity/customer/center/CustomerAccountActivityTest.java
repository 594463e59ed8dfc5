/*
 * Drives the account binding screen reached from customer info: binding a mobile through a dialog
 * with an SMS code, unbinding WeChat and QQ through a yes/no chooser, and binding WeChat from its
 * sign-in answer. account logs the customer in and opens the screen. choose runs the
 * ChoiceActivity that the screen starts for a result and relays its answer by hand. Each test uses
 * a customer of its own, and the assertions on that JsonObject show the backend updating the same
 * row the test holds.
 */
package com.lannoza.bmy.app.activity.customer.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.CustomerActions;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.wxapi.WXEntryActivity;
import com.lannoza.bmy.base.library.activity.choice.ChoiceActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** 账号绑定, from the customer info screen: mobile with a code, WeChat and QQ through their stand-ins. */
public class CustomerAccountActivityTest extends AppTest {

	private static Activity account(JsonObject customer) throws Exception {
		// The customer's fields go into preferences before the info screen starts, so the screens
		// show this customer.
		login(customer);
		Activity info = start(CustomerInfoActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity_.class));
		click(info, R.id.item_bind_account);
		return next(info);
	}

	/** Taps the row, reads the chooser's title, picks its only choice and hands the result back. */
	private static void choose(Activity account, int row, String title) throws Exception {
		click(account, row);
		// get rather than peek consumes the request, so a later choose sees only its own.
		ShadowActivity.IntentForResult asked = shadowOf(account).getNextStartedActivityForResult();
		Activity choice = start(ChoiceActivity.class, asked.intent);
		ListView list = choice.findViewById(R.id.bmy_choice_list);
		// Child 0 is the chooser's title row and child 1 its only choice, so position 1 picks that
		// choice.
		assertEquals(title, ((TextView) list.getChildAt(0)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(account).receiveResult(asked.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		settle();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void bindsAMobileWithACode() throws Exception {
		// A customer without a mobile, so the WeChat and QQ rows refuse to bind until a mobile is
		// bound.
		JsonObject customer = customer(null);
		Activity account = account(customer);
		TextView mobileVal = account.findViewById(R.id.mobile_val);
		assertEquals("未绑定", mobileVal.getText().toString());
		click(account, R.id.item_wx);
		assertEquals("请先绑定手机后在进行微信绑定", toast());
		click(account, R.id.item_qq);
		assertEquals("请先绑定手机后在进行QQ绑定", toast());

		choose(account, R.id.item_mobile, "未绑定手机，是否绑定");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String mobile = newMobile();
		// Dropping the first digit leaves ten digits, which the dialog refuses before any code is
		// sent.
		type(dialog, R.id.account_edit, mobile.substring(1));
		click(dialog.findViewById(R.id.send_code));
		assertEquals("请填写正确的11位手机", toast());
		type(dialog, R.id.account_edit, mobile);
		click(dialog.findViewById(R.id.send_code));
		assertEquals("验证码发送成功", toast());
		// A wrong code first; the same dialog then accepts the code read from CODES.
		type(dialog, R.id.valid_code_edit, "0");
		click(dialog.findViewById(R.id.binded));
		assertEquals("验证码错误", toast());
		type(dialog, R.id.valid_code_edit, CustomerActions.CODES.get(mobile));
		click(dialog.findViewById(R.id.binded));
		assertEquals("绑定成功", toast());
		assertTrue(Backend.secure("customer_bindCccountByQq"));
		assertFalse(dialog.isShowing());
		assertEquals(mobile, mobileVal.getText().toString());
		// The backend changed the very JsonObject that customer() returned, so the test's object
		// holds the new mobile.
		assertEquals(mobile, customer.get("mobile").getAsString());
	}

	@Test
	public void unbindsWeChatAndQqThenTheirAppsAreNeededToBindAgain() throws Exception {
		JsonObject customer = customer(newMobile());
		// The bound accounts are set on the customer row before account() runs, so login copies
		// wxaccount and qqaccount into preferences.
		customer.addProperty("wxaccount", "wx" + customer.get("customeroid").getAsString());
		customer.addProperty("qqaccount", "qq" + customer.get("customeroid").getAsString());
		Activity account = account(customer);
		TextView wxVal = account.findViewById(R.id.wx_val);
		TextView qqVal = account.findViewById(R.id.qq_val);
		assertEquals("已绑定", wxVal.getText().toString());
		assertEquals("已绑定", qqVal.getText().toString());

		choose(account, R.id.item_wx, "已绑定微信，是否解绑");
		assertEquals("解绑成功", toast());
		assertTrue(Backend.secure("customer_unbundling"));
		assertEquals("未绑定", wxVal.getText().toString());
		choose(account, R.id.item_qq, "已绑定QQ，是否解绑");
		assertEquals("解绑成功", toast());
		assertEquals("未绑定", qqVal.getText().toString());
		// Unbinding removes both properties from the row rather than blanking them.
		assertFalse(customer.has("wxaccount") || customer.has("qqaccount"));

		// Once unbound, the same rows offer binding, which needs apps that are not installed here.
		choose(account, R.id.item_wx, "未绑定微信，是否绑定");
		assertEquals("您的手机上并未安装微信，请选择其他登陆方式", toast());
		choose(account, R.id.item_qq, "未绑定QQ，是否绑定");
		assertEquals("您的手机上并未安装QQ，请选择其他登陆方式", toast());
	}

	/** WeChat's sign-in answer (through wxapi.WXEntryActivity, as after the request an installed WeChat sends) binds its openid. */
	@Test
	public void wechatAnswerBindsItsOpenid() throws Exception {
		JsonObject customer = customer(newMobile());
		String openid = "wx" + customer.get("customeroid").getAsString();
		// The wxusers row links the code sent below to the openid that the binding is expected to
		// store.
		JsonObject wxuser = new JsonObject();
		wxuser.addProperty("code", "code" + openid);
		wxuser.addProperty("openid", openid);
		Store.table("wxusers").add(wxuser);
		Activity account = account(customer);
		// the dialog the bind shows while an installed WeChat answers (it never is here)
		Field p = CustomerAccountActivity.class.getDeclaredField("p");
		p.setAccessible(true);
		// The progress dialog is put into the screen's p field, so the test can see the WeChat
		// answer dismiss it.
		ProgressDialog dialog = new ProgressDialog(account);
		dialog.show();
		p.set(account, dialog);

		// WXEntryActivity receives the sign-in answer as extras: command type 1 and the code
		// registered above.
		start(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", "code" + openid));
		assertEquals("绑定成功", toast());
		assertTrue(Backend.secure("customer_bindaccount"));
		assertTrue(Backend.secure("tripartite_wechatuser"));
		assertFalse(dialog.isShowing());
		assertEquals("已绑定", ((TextView) account.findViewById(R.id.wx_val)).getText().toString());
		// The openid was written onto the test's own customer object.
		assertEquals(openid, customer.get("wxaccount").getAsString());
	}
}
