/*
 * Starts ExpMainActivity_ as the splash does and checks three things: the bottom tabs swap
 * fragments in main_container, the back key leaves for the launcher home only on a second press
 * inside the window, and the version check alerts only when the stored version row is newer.
 * open() runs tasks() after starting, so background requests such as the version check have
 * finished before any assertion. alert() is shared with MainActivityTest to find the shown alert.
 */
package com.lannoza.bmy.app.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.customer.center.CustomerCenterFragment_;
import com.lannoza.bmy.app.activity.favor.FavorMainFragment_;
import com.lannoza.bmy.app.activity.mall.MallMagazineFragment_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen as the splash opens it: bottom tabs, back twice to leave, the version check. */
public class ExpMainActivityTest extends AppTest {

	/**
	 * tasks() lets pending background work finish, so the version alert is already shown or absent
	 * when the test looks.
	 */
	private static Activity open() throws Exception {
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		return main;
	}

	@Test
	public void tabsOpenTheirFragments() throws Exception {
		Activity main = open();
		// Before any click, the home tab fragment is shown.
		assertEquals(CollegeSenceMain_.class, shown(main).getClass());
		click(main, R.id.footer_discover);
		assertEquals(FavorMainFragment_.class, shown(main).getClass());
		assertEquals("discover", shown(main).getTag());
		click(main, R.id.footer_cust);
		assertEquals(CustomerCenterFragment_.class, shown(main).getClass());
		click(main, R.id.footer_mall);
		assertEquals(MallMagazineFragment_.class, shown(main).getClass());
		click(main, R.id.footer_main);
		// The return to the main tab is checked by the fragment tag "main".
		assertEquals("main", shown(main).getTag());
	}

	private static android.app.Fragment shown(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void backTwiceWithinFiveSecondsLeaves() throws Exception {
		Activity main = open();
		back(main);
		assertEquals("再按一次返回键退出", toast());
		// Sleeps 5.1 seconds, past the five-second window, so the next press counts as a first
		// press again and starts nothing. The press right after it falls inside the window and
		// starts the launcher home intent.
		Thread.sleep(5100);
		back(main);
		assertNull(shadowOf(main).getNextStartedActivity());
		back(main);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	private static void back(Activity main) {
		// Only ACTION_DOWN is dispatched, and the screen reacts to it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newerVersionOffersTheDownloadInTheBrowser() throws Exception {
		// The stored row is edited in place and restored in finally; setting newVersionCode to "2"
		// makes the version check report a newer build.
		JsonObject row = Store.find("versions", "appid", RuntimeEnvironment.getApplication().getPackageName());
		String code = row.get("newVersionCode").getAsString();
		row.addProperty("newVersionCode", "2");
		try {
			Activity main = open();
			AlertDialog dialog = alert();
			assertTrue(Backend.secure("general_version"));
			assertEquals("发现新版本!", shadowOf(dialog).getTitle().toString());
			String message = shadowOf(dialog).getMessage().toString();
			// The message has to contain both "build 2" and the row's content text.
			assertTrue(message, message.contains("build 2") && message.contains(row.get("content").getAsString()));
			click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(row.get("address").getAsString(), browser.getDataString());
		} finally {
			row.addProperty("newVersionCode", code);
		}
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		open();
		assertNull(alert());
	}

	/** The last alert shown, leaving out the requests' progress dialog. */
	static AlertDialog alert() {
		// Keeps the last matching dialog and returns null when none was shown, which the
		// same-version tests rely on. ProgressDialog extends AlertDialog, so it has to be excluded
		// explicitly.
		AlertDialog alert = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				alert = (AlertDialog) dialog;
			}
		}
		return alert;
	}
}
