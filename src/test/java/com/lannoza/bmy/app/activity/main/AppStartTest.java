/*
 * Runs the app from its manifest launcher as a device would: it builds the splash, advances the
 * main looper by 5 seconds so the splash's delayed start fires, then builds the activity the
 * splash asked for. Robolectric only records started intents, so start builds each next activity
 * itself. One test draws the main window to target/start.png and prints the visible texts. The
 * other checks that backing out of the splash leaves nothing to start after the 5 seconds.
 */
package com.lannoza.bmy.app.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.lannoza.bmy.app.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host runs it: the manifest's launcher activity, the splash's 5 s, then the
 * main screen with the home tab. Writes target/start.png and prints the texts shown (README's start).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

	@Test
	public void launcherOpensMainScreenWithHomeTab() throws Exception {
		Activity main = start();
		assertEquals(ExpMainActivity_.class, main.getClass());
		// The home tab is the fragment tagged "main".
		assertNotNull(main.getFragmentManager().findFragmentByTag("main"));
		screenshot(main, new File("target/start.png"));
	}

	@Test
	public void backDuringSplashOpensNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the manifest, so the test follows whatever activity
		// the manifest marks as launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(launch), launch).setup();
		Activity splash = controller.get();
		// Back during the splash finishes it, and the lifecycle is then driven through destroy
		// before the splash's time runs out.
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		controller.pause().stop().destroy();
		// Idling the full 5 seconds after destroy would let any delayed start still pending fire,
		// so the null check below covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Starts the launcher activity, lets the splash run out and starts the activity it opens. */
	static Activity start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// Advancing the main looper by 5 seconds runs the splash's delayed start; without it no
		// intent would be queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric records the splash's start without launching anything, so the next activity
		// is built from that intent here.
		Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
		settle();
		return main;
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the component is not an Activity.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Draws the window into a PNG and prints the texts that are shown. */
	static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out at exactly the display size, so the picture
		// matches the full screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target (or whatever parent folder) if it is missing, since FileOutputStream does
		// not create folders.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + " -> " + png);
		printTexts(root);
	}

	private static void printTexts(View view) {
		// isShown is false if the view or any ancestor is not visible, so returning here skips the
		// whole hidden subtree.
		if (!view.isShown()) {
			return;
		}
		// Buttons and other TextView subclasses are printed too; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
