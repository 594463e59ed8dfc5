/*
 * Starts MainActivity_ directly and checks its drawer and pager. The login label toggles between
 * logging out and starting login, favors opens a filled frame list, and version_update either
 * reports the latest version or downloads the newer build and posts a completion notification.
 * Share starts nothing, and both the subnav children and the side buttons move the ViewPager.
 * Version tests change the stored version row and restore it in finally, and dialogs are found
 * through ExpMainActivityTest.alert.
 */
package com.lannoza.bmy.app.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FrameListActivity_;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** MainActivity (nothing starts it: started through its manifest entry): drawer and pager. */
public class MainActivityTest extends AppTest {

	private static MainActivity_ open() throws Exception {
		return start(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
	}

	@Test
	public void loginLabelFollowsTheLoginState() throws Exception {
		// Logs in before the activity is created, so the label reads as logout from the start.
		login();
		MainActivity_ main = open();
		TextView label = main.findViewById(R.id.login_or_logout);
		assertEquals("退出登录", label.getText().toString());
		click(label);
		// Logging out removes customeroid from SharedPreferences and sends LOG_OUT_COMPLETE as the
		// first recorded broadcast, index 0.
		assertFalse(SharedPreferenceHelper.getInstance(main).isExist("customeroid"));
		assertEquals("com.renrorel.vane.customer.LOG_OUT_COMPLETE",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals("登录", label.getText().toString());
		// Now logged out, a second click starts LOG_IN with type 1.
		click(label);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("com.renrorel.vane.customer.LOG_IN", login.getAction());
		assertEquals(1, login.getIntExtra("type", 0));
	}

	@Test
	public void favorsOpenTheGroupedFramesList() throws Exception {
		MainActivity_ main = open();
		click(main, R.id.favors);
		// The activity returned by next() has to be FrameListActivity_, and its list has to hold
		// at least one row.
		FrameListActivity_ frames = (FrameListActivity_) next(main);
		assertTrue(((ListView) frames.findViewById(R.id.mall_select_goods_container)).getAdapter().getCount() > 0);
	}

	@Test
	public void newerVersionDownloadsWithANotification() throws Exception {
		JsonObject row = Store.find("versions", "appid", RuntimeEnvironment.getApplication().getPackageName());
		String code = row.get("newVersionCode").getAsString();
		row.addProperty("newVersionCode", "2");
		try {
			MainActivity_ main = open();
			click(main, R.id.version_update);
			// The first tasks() completes the version request that shows the alert; the one after
			// the positive button completes the download.
			tasks();
			AlertDialog dialog = ExpMainActivityTest.alert();
			assertTrue(Backend.secure("general_version"));
			assertEquals("发现新版本!", shadowOf(dialog).getTitle().toString());
			click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			tasks();
			// The saved bmy.apk must equal, byte for byte, the file under
			// stubs/server/static/download, resolved from the working directory.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/static/download/bmy.apk").toPath()),
					Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "bmy.apk").toPath()));
			assertTrue(Backend.secure("/download/bmy.apk"));
			NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			// The download posts notification id 1 with the finished text as EXTRA_TEXT.
			Notification done = shadowOf(manager).getNotification(1);
			assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			row.addProperty("newVersionCode", code);
		}
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		MainActivity_ main = open();
		click(main, R.id.version_update);
		tasks();
		// When the version is the same, the alert is still shown, but with the latest-version
		// title.
		assertEquals("当前版本已是最新版本!", shadowOf(ExpMainActivityTest.alert()).getTitle().toString());
	}

	/** No WeChat here: the share request goes nowhere and the screen stays as it is. */
	@Test
	public void shareWithoutWeChatDoesNothing() throws Exception {
		MainActivity_ main = open();
		click(main, R.id.share);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ExpMainActivityTest.alert());
	}

	@Test
	public void subNavigationSwitchesThePages() throws Exception {
		MainActivity_ main = open();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		// The pager starts on page 1; clicking subnav child 0 moves it to page 0 and activates
		// only that child.
		assertEquals(1, pager.getCurrentItem());
		click(main.subnav.getChildAt(0));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(main.subnav.getChildAt(0).isActivated());
		assertFalse(main.subnav.getChildAt(1).isActivated());
		click(main.subnav.getChildAt(1));
		assertEquals(1, pager.getCurrentItem());
		// customer_center_click moves the pager to page 0, and favors_click moves it to page 1,
		// matching the subnav children.
		click(main, R.id.customer_center_click);
		assertEquals(0, pager.getCurrentItem());
		click(main, R.id.favors_click);
		assertEquals(1, pager.getCurrentItem());
	}
}
