/*
 * Drives registration from the login screen's register link. A fresh mobile gets an SMS code that
 * the backend keeps in CustomerActions.CODES, and registering with it creates a customer that the
 * still-open login screen then signs in. A second test checks the refusals: a code asked for
 * without a mobile, the unchecked agree box, and a wrong code, leaving no customer behind.
 */
package com.lannoza.bmy.app.activity.customer;

import static com.lannoza.bmy.app.activity.customer.LoginActivityTest.pref;
import static com.lannoza.bmy.app.activity.customer.LoginActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.Backend;
import backend.CustomerActions;
import backend.Store;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 注册: phone, password, SMS code and the agree box, from the login screen's register link. */
public class RegisterActivityTest extends AppTest {

	/**
	 * Sets all four inputs, the box included, so each call fully replaces what an earlier call
	 * typed.
	 */
	static void fill(Activity register, String mobile, String pwd, String code, boolean agree) {
		((EditText) register.findViewById(R.id.register_username)).setText(mobile);
		((EditText) register.findViewById(R.id.register_password)).setText(pwd);
		((EditText) register.findViewById(R.id.register_security_code)).setText(code);
		((CheckBox) register.findViewById(R.id.register_protocol_ck)).setChecked(agree);
	}

	@Test
	public void registersAnAccountThatLogsIn() throws Exception {
		Activity login = start(LoginActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class).putExtra("type", 1));
		click(login, R.id.register);
		Activity register = next(login);
		assertTrue(register instanceof RegisterActivity_);

		// newMobile retries until no customer has that number, so registration cannot clash with a
		// seeded or earlier customer.
		String mobile = newMobile();
		fill(register, mobile, "abc123", "", false);
		click(register, R.id.send_valid_code);
		assertEquals("验证码发送成功", toast());
		// The code is read back from CODES, where the backend put it when the send was clicked.
		fill(register, mobile, "abc123", CustomerActions.CODES.get(mobile), true);
		click(register, R.id.regist_action);
		assertTrue(Backend.secure("sms_valid") && Backend.secure("customer_register"));
		assertTrue(register.isFinishing());
		assertEquals("abc123", Store.find("customers", "mobile", mobile).get("pwd").getAsString());
		// Registering does not log in: customeroid stays unset until the submit below.
		assertNull(pref("customeroid"));

		submit(login, mobile, "abc123");
		assertEquals(Store.find("customers", "mobile", mobile).get("customeroid").getAsString(), pref("customeroid"));
	}

	@Test
	public void wrongCodeAndMissingFieldsAreRefused() throws Exception {
		Activity register = start(RegisterActivity_.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity_.class));
		click(register, R.id.send_valid_code);
		assertEquals("请先填写手机号", toast());
		String mobile = newMobile();
		fill(register, mobile, "abc123", "", true);
		click(register, R.id.send_valid_code);
		// Picks a code that differs from the sent one: 000000, or 111111 when 000000 was the code
		// sent.
		String wrong = CustomerActions.CODES.get(mobile).equals("000000") ? "111111" : "000000";
		fill(register, mobile, "abc123", wrong, false);
		// The agreement refusal is expected although the code is also wrong, so the box is checked
		// before the code.
		click(register, R.id.regist_action);
		assertEquals("请先阅读并确认协议", toast());
		fill(register, mobile, "abc123", wrong, true);
		click(register, R.id.regist_action);
		assertEquals("验证码错误", toast());
		assertFalse(register.isFinishing());
		// No refused attempt created a customer for that mobile.
		assertNull(Store.find("customers", "mobile", mobile));
	}
}
