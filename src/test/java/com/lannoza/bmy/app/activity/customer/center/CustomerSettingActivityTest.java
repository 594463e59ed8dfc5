/*
 * Tests the settings screen: the version check against the stored versions row for the app's
 * package, clearing the image cache, and logout. The version check is queued when the screen
 * starts, so most tests run tasks() before tapping update. One test blocks AsyncTask's serial
 * executor so that update is tapped before the check has answered. Logout is checked both in the
 * stored preferences and in the centre tab that opened the settings.
 */
package com.lannoza.bmy.app.activity.customer.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen opened from the customer centre: version check, image cache, logout. */
public class CustomerSettingActivityTest extends AppTest {

	private static Activity settings() throws Exception {
		Activity settings = start(CustomerSettingActivity_.class, new Intent().setClass(RuntimeEnvironment.getApplication(), CustomerSettingActivity_.class));
		// The version check that started with the screen runs here, so the tips text and the
		// update dialog reflect its answer.
		tasks();
		return settings;
	}

	/**
	 * Returns the title of the most recently shown AlertDialog.
	 */
	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		login();
		Activity main = CustomerCenterFragmentTest.centre();
		click(main, R.id.setting);
		Activity settings = next(main);
		tasks();
		// When nothing newer is found, the tips text begins with "当前版本:".
		assertTrue(CustomerCenterFragmentTest.text(settings, R.id.version_tips).startsWith("当前版本:"));
		assertTrue(Backend.secure("general_version"));
		click(settings, R.id.update);
		assertEquals("当前版本已是最新版本!", title());
	}

	@Test
	public void newerVersionOpensTheBrowserAtItsAddress() throws Exception {
		// The stored versions row is edited in place, and the screen takes newVersionCode "2" as
		// newer than the installed app. The finally block restores the old value so that later
		// tests see the seeded row.
		JsonObject row = Store.find("versions", "appid", RuntimeEnvironment.getApplication().getPackageName());
		String code = row.get("newVersionCode").getAsString();
		row.addProperty("newVersionCode", "2");
		try {
			Activity settings = settings();
			assertEquals("有最新版本！", CustomerCenterFragmentTest.text(settings, R.id.version_tips));
			click(settings, R.id.update);
			assertEquals("发现新版本!", title());
			// The dialog's positive button opens ACTION_VIEW at the row's address.
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
			Intent browser = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(row.get("address").getAsString(), browser.getDataString());
		} finally {
			row.addProperty("newVersionCode", code);
		}
	}

	@Test
	public void updateBeforeTheCheckAnswersWaitsForIt() throws Exception {
		CountDownLatch check = new CountDownLatch(1);
		// A task that waits on the latch is queued first on AsyncTask's serial executor. The
		// screen's version check is queued behind it, so the check cannot run until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				check.await();
			} catch (InterruptedException ignored) {
			}
		});
		Activity settings;
		try {
			settings = start(CustomerSettingActivity_.class, new Intent().setClass(RuntimeEnvironment.getApplication(), CustomerSettingActivity_.class));
			click(settings, R.id.update);
			// While the check is still pending, tapping update shows no dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// The latch is released in finally, so a failed assertion cannot leave the executor
			// blocked for later tests.
			check.countDown();
		}
		tasks();
		click(settings, R.id.update);
		assertEquals("当前版本已是最新版本!", title());
	}

	@Test
	public void loggedOutClearsTheImageCacheWithoutLogout() throws Exception {
		Activity settings = settings();
		// When logged out, the logout button is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
		click(settings, R.id.clear_cache);
		assertEquals("缓存清除完成", toast());
	}

	@Test
	public void logoutClearsTheCustomerAndTheCentreShowsLoggedOut() throws Exception {
		login();
		Activity main = CustomerCenterFragmentTest.centre();
		click(main, R.id.setting);
		Activity settings = next(main);
		click(settings, R.id.logout);
		// Logout finishes the settings screen and removes customeroid and mobile from the
		// preferences. The centre tab underneath then shows the logged-out state, with the name
		// hidden and zero balances.
		assertTrue(settings.isFinishing());
		assertFalse(SharedPreferenceHelper.getInstance(settings).isExist("customeroid"));
		assertFalse(SharedPreferenceHelper.getInstance(settings).isExist("mobile"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cust_name).getVisibility());
		assertEquals("0.00", CustomerCenterFragmentTest.text(main, R.id.deposits_val));
		assertEquals("0", CustomerCenterFragmentTest.text(main, R.id.points_val));
	}
}
