/*
 * Drives the change-mobile flow from the customer info screen: screen() opens it through the info
 * item, send() types a number and taps send-code, and the shared submit helper fills in the number
 * and code and confirms. The success test reads the code kept in CustomerActions.CODES for the new
 * number, then checks the customer row, the mobile preference and that the screen finishes. The
 * validation test walks the refusals in order and checks that the customer is still found under
 * the old number.
 */
package com.lannoza.bmy.app.activity.customer.updateinfo;

import static com.lannoza.bmy.app.activity.customer.updateinfo.UpdateCustPwdActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import backend.CustomerActions;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.center.CustomerInfoActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 修改手机号, from the customer info screen. */
public class UpdatePhoneActivityTest extends AppTest {

	/**
	 * Fails unless the screen the info item opens is UpdatePhoneActivity_.
	 */
	private static Activity screen() throws Exception {
		Activity info = start(CustomerInfoActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity_.class));
		click(info, R.id.item_modify_mobile);
		Activity screen = next(info);
		assertTrue(screen instanceof UpdatePhoneActivity_);
		return screen;
	}

	private static void send(Activity screen, String mobile) throws InterruptedException {
		((EditText) screen.findViewById(R.id.upphone_newphone_edit)).setText(mobile);
		click(screen, R.id.upphone_send_valid_code);
	}

	@Test
	public void changesTheMobileOnTheServerAndInTheApp() throws Exception {
		// The customer is registered under one fresh number and switched to a second fresh one, so
		// the two numbers differ.
		JsonObject customer = customer(newMobile());
		login(customer);
		Activity screen = screen();
		String mobile = newMobile();
		send(screen, mobile);
		assertEquals("操作成功", toast());
		submit(screen, R.id.upphone_newphone_edit, mobile, R.id.upphone_security_code_edit, CustomerActions.CODES.get(mobile));
		// Both backend actions must report true from Backend.secure for the change to pass.
		assertTrue(Backend.secure("sms_valid") && Backend.secure("customer_changePwd"));
		assertEquals("操作成功", toast());
		assertTrue(screen.isFinishing());
		// The customer row returned by customer(...) must itself carry the new mobile, as must the
		// shared preference below.
		assertEquals(mobile, customer.get("mobile").getAsString());
		assertEquals(mobile, SharedPreferenceHelper.getInstance(screen).getValue("mobile"));
	}

	@Test
	public void checksTheNewMobileAndTheCode() throws Exception {
		String old = newMobile();
		login(customer(old));
		Activity screen = screen();
		// The empty number and then the current number must each be refused before a code is sent.
		send(screen, "");
		assertEquals("请输入新手机号！", toast());
		send(screen, old);
		assertEquals("新手机号与原手机号相同！", toast());
		String mobile = newMobile();
		send(screen, mobile);
		submit(screen, R.id.upphone_newphone_edit, mobile, R.id.upphone_security_code_edit, "");
		assertEquals("请输入收到的验证码！", toast());
		// Chooses a code that is sure to differ from the issued one: if CODES holds "000000" the
		// test sends "111111", otherwise it sends "000000".
		String wrong = CustomerActions.CODES.get(mobile).equals("000000") ? "111111" : "000000";
		submit(screen, R.id.upphone_newphone_edit, mobile, R.id.upphone_security_code_edit, wrong);
		assertEquals("验证码错误", toast());
		assertFalse(screen.isFinishing());
		// After every refusal the customers table still holds the row under the old number.
		assertNotNull(Store.find("customers", "mobile", old));
	}
}
