/*
 * Tests the password-change screen, reached from the customer info screen and from the login
 * screen's forgot-password link. In the main flow a code is requested, read from
 * CustomerActions.CODES for the mobile, and submitted with the new password. The change is then
 * confirmed by logging in on the login screen with the old password and then with the new one.
 * Other tests check the messages for an empty or short password, a wrong code, and a screen with
 * no stored mobile.
 */
package com.lannoza.bmy.app.activity.customer.updateinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.CustomerActions;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.LoginActivity_;
import com.lannoza.bmy.app.activity.customer.center.CustomerInfoActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 修改密码: from the customer info screen and from the login screen's forgot-password link. */
public class UpdateCustPwdActivityTest extends AppTest {

	/**
	 * Fills the first field and the code field, then taps the confirm button. The helper is
	 * package-visible for reuse.
	 */
	static void submit(Activity screen, int first, String firstText, int code, String codeText) throws InterruptedException {
		((EditText) screen.findViewById(first)).setText(firstText);
		((EditText) screen.findViewById(code)).setText(codeText);
		click(screen, R.id.bmy_setting_container);
	}

	/** Logs in on the login screen; null when it stays open. */
	static String loginWith(String mobile, String pwd) throws Exception {
		Activity login = start(LoginActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class));
		((EditText) login.findViewById(R.id.account)).setText(mobile);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		click(login, R.id.login);
		// A login screen that is finishing means the login succeeded, so the customeroid it stored
		// in preferences is returned.
		return login.isFinishing() ? (String) SharedPreferenceHelper.getInstance(login).getValue("customeroid") : null;
	}

	@Test
	public void changesThePasswordWithTheCodeSentToTheStoredMobile() throws Exception {
		String mobile = newMobile();
		JsonObject customer = customer(mobile);
		login(customer);
		Activity info = start(CustomerInfoActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity_.class));
		click(info, R.id.item_modify_password);
		Activity screen = next(info);
		assertTrue(screen instanceof UpdateCustPwdActivity_);

		// Sending the code shows a toast and relabels the button 重新发送.
		click(screen, R.id.upcustpwd_send_valid_code);
		assertEquals("操作成功", toast());
		assertEquals("重新发送", ((TextView) screen.findViewById(R.id.upcustpwd_send_valid_code)).getText().toString());
		// The code submitted is the one the backend recorded for this mobile.
		submit(screen, R.id.upcustpwd_newpwd_edit, "654321", R.id.upcustpwd_security_code_edit, CustomerActions.CODES.get(mobile));
		assertTrue(Backend.secure("sms_valid") && Backend.secure("customer_changePwd"));
		assertEquals("操作成功", toast());
		assertTrue(screen.isFinishing());

		// The stored customeroid is removed so that the login screen logs in afresh. The old
		// password 123456 must be refused, and the new one must log in as the same customer.
		SharedPreferenceHelper.getInstance(info).removeKey("customeroid");
		assertNull(loginWith(mobile, "123456"));
		assertEquals("密码错误", toast());
		assertEquals(customer.get("customeroid").getAsString(), loginWith(mobile, "654321"));
	}

	@Test
	public void checksThePasswordAndTheCode() throws Exception {
		String mobile = newMobile();
		login(customer(mobile));
		Activity screen = start(UpdateCustPwdActivity_.class, new Intent(RuntimeEnvironment.getApplication(), UpdateCustPwdActivity_.class));
		submit(screen, R.id.upcustpwd_newpwd_edit, "", R.id.upcustpwd_security_code_edit, "123456");
		assertEquals("请输入新密码！", toast());
		// "12345" has five characters, one below the six-character minimum.
		submit(screen, R.id.upcustpwd_newpwd_edit, "12345", R.id.upcustpwd_security_code_edit, "123456");
		assertEquals("密码长度不能低于6位！", toast());
		click(screen, R.id.upcustpwd_send_valid_code);
		// The wrong code must differ from the one sent: it is 000000, or 111111 when 000000 is the
		// code that was sent.
		String wrong = CustomerActions.CODES.get(mobile).equals("000000") ? "111111" : "000000";
		submit(screen, R.id.upcustpwd_newpwd_edit, "654321", R.id.upcustpwd_security_code_edit, wrong);
		assertEquals("验证码错误", toast());
		assertTrue(!screen.isFinishing());
		// After the refused submissions, the stored password is still the seeded 123456.
		assertEquals("123456", backend.Store.find("customers", "mobile", mobile).get("pwd").getAsString());
	}

	@Test
	public void forgotPasswordNeedsAStoredMobile() throws Exception {
		// No one is logged in, so there is no stored mobile. Both sending a code and submitting
		// are refused, each with its own toast.
		Activity login = start(LoginActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class));
		click(login, R.id.customer_password_retrieve);
		Activity screen = next(login);
		assertTrue(screen instanceof UpdateCustPwdActivity_);
		click(screen, R.id.upcustpwd_send_valid_code);
		assertEquals("未绑定手机号，无法发送验证码！", toast());
		submit(screen, R.id.upcustpwd_newpwd_edit, "654321", R.id.upcustpwd_security_code_edit, "123456");
		assertEquals("未绑定手机号不能修改账户密码！", toast());
	}
}
