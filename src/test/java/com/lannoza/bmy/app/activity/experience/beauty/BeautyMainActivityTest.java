/*
 * Robolectric tests of the beauty try-on screen, reached through MainActivity's experience page.
 * open() creates a customer with one space row, logs in, mounts external storage, optionally
 * writes a photo, and then taps the beauty tile. The space object is kept because confirm writes
 * the chosen overlay codes into it, dictbrow for eyebrows and dictface for faces. Horizontal
 * swipes on the model overlay step through overlays. Drags and pinches on the face image move its
 * image matrix only after a long press unlocks it.
 */
package com.lannoza.bmy.app.activity.experience.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import backend.Store;

import com.google.gson.JsonObject;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.main.MainActivity_;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The beauty screen, opened by the experience page's beauty tile for the shown profile. */
public class BeautyMainActivityTest extends AppTest {

	/**
	 * Action codes are stored as the first float of each step and cast back to int when the event
	 * is built.
	 */
	private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;

	private JsonObject space;
	private BeautyMainActivity_ beauty;

	/** A customer of its own with one profile (and a saved photo if asked), logged in; opens the tile. */
	private void open(boolean photo) throws Exception {
		JsonObject customer = customer(newMobile());
		space = new JsonObject();
		space.addProperty("spaceoid", Store.newOid());
		space.add("customeroid", customer.get("customeroid"));
		space.addProperty("spacename", "美型");
		synchronized (Store.class) {
			Store.table("spaces").add(space);
		}
		login(customer);
		// External storage is mounted before photo() writes and before the screen opens, since
		// both use the external storage path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (photo) {
			photo();
		}
		MainActivity_ main = start(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
		click(main.subnav.getChildAt(0));
		click(main, R.id.beauty);
		beauty = (BeautyMainActivity_) next(main);
		assertEquals(space.get("spaceoid").getAsString(), beauty.getIntent().getStringExtra("spaceoid"));
	}

	/** Writes <sdcard>/bmy/try/<customeroid>.png as the camera does. */
	private File photo() throws Exception {
		// A blank 160 by 120 PNG is written. Its width of 160 is what the fill-width scale check
		// divides by.
		File file = new File(Environment.getExternalStorageDirectory(), "bmy/try/" + space.get("customeroid").getAsString() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Sends a gesture to the view, 10 ms a step: each step is the action, then the pointers' x, y. */
	private static void touch(View view, float[]... steps) {
		// Every event shares down time t, and step i is stamped t + 10i ms. The pointer count is
		// the step length divided by 2, rounded down, so {MOVE, 100, 100, 300, 100} gives two
		// pointers at (100,100) and (300,100).
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < steps.length; i++) {
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[steps[i].length / 2];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[props.length];
			for (int p = 0; p < props.length; p++) {
				props[p] = new MotionEvent.PointerProperties();
				// Pointer ids are 0, 1 and so on, in step order, so an id keeps its pointer across
				// steps.
				props[p].id = p;
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = steps[i][2 * p + 1];
				coords[p].y = steps[i][2 * p + 2];
			}
			// After the coordinates come meta state, button state, x and y precision of 1, device
			// id, edge flags, source and flags, all zero apart from the precisions.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, (int) steps[i][0], props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/** A fast horizontal swipe over the overlay: dx > 0 steps forward. */
	private void fling(int dx) {
		// The x positions are 100, 100+dx and 100+2dx over 20 ms. For dx = 80 that is 160 px in 20
		// ms, fast enough to count as a fling.
		touch(beauty.model, new float[] {DOWN, 100, 100}, new float[] {MOVE, 100 + dx, 100}, new float[] {UP, 100 + 2 * dx, 100});
	}

	private void drag(float dx) {
		// UP lands where the MOVE ended, so the whole drag distance is dx.
		touch(beauty.face, new float[] {DOWN, 50, 50}, new float[] {MOVE, 50 + dx, 50}, new float[] {UP, 50 + dx, 50});
	}

	private float[] matrix() {
		// The nine values are the 3×3 image matrix in row-major order, read through the
		// Matrix.MSCALE_X and MTRANS_X indices.
		float[] values = new float[9];
		beauty.face.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void cameraPhotoThenFlungEyebrowIsStored() throws Exception {
		open(false);
		click(beauty, R.id.bmy_setting_container);
		Intent capture = shadowOf(beauty).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Calling photo() here both gives the expected output path and writes the file, so the
		// screen finds an image when the capture result arrives.
		assertEquals(Uri.fromFile(photo()), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(beauty).receiveResult(capture, Activity.RESULT_OK, null);
		// The screen loads the picture asynchronously, so settle waits until the face view has a
		// drawable.
		settle(() -> beauty.face.getDrawable() != null);
		assertNotNull(beauty.face.getDrawable());

		// Confirm stays hidden until an overlay is chosen by flinging.
		assertEquals(View.GONE, beauty.confirm.getVisibility());
		click(beauty, R.id.choose_eye_brow);
		fling(80);
		assertEquals(View.VISIBLE, beauty.confirm.getVisibility());
		click(beauty, R.id.confirm);
		assertEquals("操作成功", toast());
		// One forward fling on eyebrows stores B00102, and the face code is never written.
		assertEquals("B00102", space.get("dictbrow").getAsString());
		assertFalse(space.has("dictface"));
	}

	/** Flinging back from the first face wraps to the last; a switch to eyebrows sends the eyebrow shown. */
	@Test
	public void backFlingWrapsAndSwitchingSendsTheShownOverlay() throws Exception {
		open(false);
		// One backward fling from the first face wraps around to the last face, which stores
		// F00703.
		fling(-80);
		click(beauty, R.id.confirm);
		assertEquals("F00703", space.get("dictface").getAsString());
		click(beauty, R.id.choose_eye_brow);
		// Switching to eyebrows without flinging confirms the first eyebrow, B00101, and leaves
		// the stored face code as it was.
		click(beauty, R.id.confirm);
		assertEquals("B00101", space.get("dictbrow").getAsString());
		assertEquals("F00703", space.get("dictface").getAsString());
	}

	/** A saved photo fills the width; it stays put until a long press unlocks it, then drags and zooms. */
	@Test
	public void lockedPhotoMovesOnlyAfterALongPress() throws Exception {
		open(true);
		assertNotNull(beauty.model.getDrawable());
		float[] start = matrix();
		// The photo is scaled to fill the screen width, so the scale is width divided by 160. For
		// example, 480 px gives 3.0.
		assertEquals(beauty.getResources().getDisplayMetrics().widthPixels / 160f, start[Matrix.MSCALE_X], 0.01f);
		drag(40);
		// While the photo is locked, a 40 px drag leaves the translation unchanged.
		assertEquals(start[Matrix.MTRANS_X], matrix()[Matrix.MTRANS_X], 0.01f);

		touch(beauty.face, new float[] {DOWN, 50, 50});
		// The pointer is held for 1600 ms between DOWN and UP so the press counts as long and
		// unlocks the photo.
		Thread.sleep(1600);
		touch(beauty.face, new float[] {UP, 50, 50});
		assertEquals("现在你可以缩放或者移动图片了！^-^", toast());
		drag(40);
		// Once unlocked, the translation follows the drag exactly: +40 px.
		assertEquals(start[Matrix.MTRANS_X] + 40, matrix()[Matrix.MTRANS_X], 0.01f);
		// The second pointer goes down with index 1 shifted into the action. The pointers start
		// 100 px apart and end 200 px apart, so the scale doubles.
		touch(beauty.face, new float[] {DOWN, 100, 100},
				new float[] {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100},
				new float[] {MOVE, 100, 100, 300, 100});
		assertEquals(start[Matrix.MSCALE_X] * 2, matrix()[Matrix.MSCALE_X], 0.01f);
	}
}
