/*
 * Tests the 2D try-on screen under Robolectric with native graphics, on a mounted temporary
 * external storage where the screen keeps its photo at bmy/try/tryImg.png. Opened from the main
 * drawer with no photo, the screen asks the camera for a capture, and shoot answers it with a shot
 * of a given width or a cancel. With a photo already on disk and a glasses url, the test checks
 * the overlay, drags it, checks the matrix translation and the saved jmatrix preference, then
 * retakes the photo.
 */
package com.lannoza.bmy.app.activity.try2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.MainActivity_;
import com.lannoza.bmy.app.view.TouchImageView;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** 2D试戴 from the drawer's experience_main (action TRY_GLASSES): camera when no photo, else the photo with a draggable glasses overlay. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Try2DActivityTest extends AppTest {

	/**
	 * Image url given to the screen; the test checks only that what shows differs from the
	 * built-in try_glass drawable.
	 */
	private static final String GLASSES = "http://203.0.113.5:8090/bmyImages/bmyimgs/goods/f11.png";
	private File photo;

	@Before
	public void sdCard() throws Exception {
		// The @Before runs for each test, so each test gets a fresh mounted directory and no photo
		// carries over.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sd"));
		photo = new File(Environment.getExternalStorageDirectory(), "bmy/try/tryImg.png");
	}

	private static Activity fromDrawer() throws Exception {
		MainActivity_ main = start(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
		click(main, R.id.experience_main);
		return next(main);
	}

	/** The camera app's answer to the capture the screen asked for: a shot of that size in the "data" extra. */
	private static void shoot(Activity try2d, Integer width) throws Exception {
		// The screen must already have asked for a capture with request code 1001; this takes that
		// pending request.
		ShadowActivity.IntentForResult asked = shadowOf(try2d).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		assertEquals(1001, asked.requestCode);
		// A null width answers RESULT_CANCELED with no intent; otherwise the intent carries a
		// width x 150 ARGB bitmap in "data".
		shadowOf(try2d).receiveResult(asked.intent, width == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				width == null ? null : new Intent().putExtra("data", Bitmap.createBitmap(width, 150, Bitmap.Config.ARGB_8888)));
		settle();
	}

	/**
	 * The view must be an ImageView holding a BitmapDrawable; anything else throws
	 * ClassCastException.
	 */
	private static Bitmap shown(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	private static boolean defaultGlasses(Bitmap glasses) {
		// Compares pixels with a fresh decode of try_glass, so this is true only for the built-in
		// glasses, not for a served image.
		return glasses.sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.try_glass));
	}

	@Test
	public void drawerWithoutPhotoOpensTheCameraAndKeepsTheShot() throws Exception {
		Activity try2d = fromDrawer();
		assertTrue(try2d instanceof Try2DActivity_);
		shoot(try2d, 200);
		// After the shot the cover hides, and the same 200-wide bitmap is both shown and written
		// to the photo file.
		assertEquals(View.GONE, try2d.findViewById(R.id.try_cover).getVisibility());
		assertEquals(200, shown(try2d.findViewById(R.id.cust_try_img)).getWidth());
		assertEquals(200, BitmapFactory.decodeFile(photo.getPath()).getWidth());

		// the glasses show over the first shot at once
		ViewGroup area = try2d.findViewById(R.id.try_area);
		// The overlay appears as the area's second child, possibly later, so wait for it before
		// reading child 1.
		settle(() -> area.getChildCount() == 2);
		assertTrue(area.isEnabled());
		assertTrue(defaultGlasses(shown(area.getChildAt(1))));
	}

	@Test
	public void photoShowsTheServedGlassesToDragAndReshootReplacesIt() throws Exception {
		// A 300x400 photo exists before the screen starts, so it opens on that photo without
		// asking the camera.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Started by the TRY_GLASSES action with a url extra instead of from the drawer.
		Activity try2d = start(Try2DActivity_.class, new Intent("com.renrorel.vane.customer.TRY_GLASSES").putExtra("url", GLASSES));
		ViewGroup area = try2d.findViewById(R.id.try_area);
		settle(() -> area.getChildCount() == 2);
		assertEquals(View.GONE, try2d.findViewById(R.id.try_cover).getVisibility());
		assertEquals(300, shown(try2d.findViewById(R.id.cust_try_img)).getWidth());
		TouchImageView glasses = (TouchImageView) area.getChildAt(1);
		assertFalse(defaultGlasses(shown(glasses)));

		long t = SystemClock.uptimeMillis();
		// Down at (10,10), move to (40,30), up there: a drag of (30,20), which the overlay's
		// matrix translation must match.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 40, 30}, {MotionEvent.ACTION_UP, 40, 30}};
		for (int[] move : moves) {
			glasses.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], move[2], 0));
		}
		float[] values = new float[9];
		glasses.getImageMatrix().getValues(values);
		assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);
		// The dragged placement is kept in preferences under jmatrix.
		assertTrue(SharedPreferenceHelper.getInstance(try2d).isExist("jmatrix"));

		// This container asks the camera again; the 120-wide answer replaces both the file and the
		// shown photo.
		click(try2d, R.id.bmy_setting_container);
		shoot(try2d, 120);
		assertEquals(120, BitmapFactory.decodeFile(photo.getPath()).getWidth());
		assertEquals(120, shown(try2d.findViewById(R.id.cust_try_img)).getWidth());
	}

	@Test
	public void cancelledCameraLeavesNoPhoto() throws Exception {
		Activity try2d = fromDrawer();
		shoot(try2d, null);
		// A cancel keeps the cover shown, writes no photo and leaves the screen open.
		assertEquals(View.VISIBLE, try2d.findViewById(R.id.try_cover).getVisibility());
		assertFalse(photo.exists());
		assertFalse(try2d.isFinishing());
	}
}
