package com.lannoza.bmy.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.CustomerActions;
import backend.Store;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannoza.bmy.base.library.utils.HttpRequestHelper;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend stand-in answering, fresh preferences per test, and the
 * screens driven as a user would, with the main looper run until the requests are answered.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/** The seeded customer of the backend stand-in. */
	protected static final String CUSTOMER = "00000000000000000000000000000001";

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		Field helper = SharedPreferenceHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** Stores the seeded customer as the login screen does after customer_login. */
	protected static void login() {
		login(Store.find("customers", "customeroid", CUSTOMER));
	}

	/** Stores that customer of the stand-in as the login screen does after customer_login. */
	protected static void login(JsonObject customer) {
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		for (String key : new String[] {"mobile", "avatar", "bmyaccount", "customercode", "customerlevel",
				"customerlevelname", "customername", "customeroid", "lastts", "looeyemark", "regts", "wxaccount", "qqaccount"}) {
			prefs.addValue(key, customer.has(key) && !customer.get(key).isJsonNull() ? customer.get(key).getAsString() : null);
		}
		prefs.addValue("login_type", "C00203");
	}

	/** A customer of the test's own, registered on the stand-in with password 123456 (mobile may be null). */
	protected static JsonObject customer(String mobile) {
		synchronized (Store.class) {
			return CustomerActions.create(mobile, "123456");
		}
	}

	/** A mobile that no customer of the stand-in has. */
	protected static String newMobile() {
		String mobile;
		do {
			mobile = String.format("139%08d", new Random().nextInt(100000000));
		} while (Store.find("customers", "mobile", mobile) != null);
		return mobile;
	}

	/** Starts and shows an activity, then lets its requests be answered. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that the given one started last, as the system would (an action through the manifest). */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(from.getPackageManager());
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		return start(type, intent);
	}

	/** Clicks the view with that id, then lets the requests be answered. */
	protected static void click(Activity activity, int id) throws InterruptedException {
		click(activity.findViewById(id));
	}

	protected static void click(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the AsyncTasks started so far (they run one after another), then settles. */
	protected static void tasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(20, TimeUnit.SECONDS);
		settle();
	}

	/** Settles until the condition holds, as for images the loader delivers later (10 s at most). */
	protected static void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			settle();
		}
	}

	/** Runs the main looper until the app's requests have been answered (10 s at most). */
	public static void settle() throws InterruptedException {
		RequestQueue queue = HttpRequestHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
		for (int i = 0; i < 200; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			if (queue.size() == 0 && i >= 10) {
				break;
			}
		}
	}

	/** Adds eleven copies of that goods row to the stand-in (oids prefix + 10 to 20), listed under that code only. */
	protected static void addCopies(String goodsoid, String prefix, String code) {
		JsonObject seed = Store.find("goods", "goodsoid", goodsoid);
		for (int i = 0; i < 11; i++) {
			JsonObject row = seed.deepCopy();
			row.addProperty("goodsoid", prefix + (10 + i));
			JsonArray codes = new JsonArray();
			codes.add(code);
			row.add("codes", codes);
			Store.table("goods").add(row);
		}
	}

	/** Taps the row of the list that shows that value. */
	protected static void pick(ListView list, String value) throws InterruptedException {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (value.equals(adapter.getItem(i))) {
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError(value);
	}

	/** Scrolls to the last row and drags the list up, as a finger pulls it (past its footer). */
	protected static void pullUp(PullToRefreshListView ptr) throws Exception {
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 2);
		settle();
		long t = SystemClock.uptimeMillis();
		int y = ptr.getHeight() - 10;
		int[][] moves = {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 30}, {MotionEvent.ACTION_MOVE, y - 40},
				{MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}};
		for (int[] move : moves) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], ptr.getWidth() / 2f, move[1], 0));
		}
		settle();
	}

	/** The gallery's uri for that photo, as the album answers a pick on the activity's resolver. */
	protected static Uri albumPick(Activity activity, File photo) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{photo.getPath()}});
		Uri picked = Uri.parse("content://gallery/images/3");
		shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
		return picked;
	}
}
