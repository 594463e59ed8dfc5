/*
 * Runs the try-in library's glasses adjustment screen and its camera screen under native graphics,
 * so bitmaps are really encoded, decoded and drawn. The Before method mounts a temporary external
 * storage directory, which is where the photo screen saves PlayCamera/headCamera.jpg. No window
 * creates surfaces here, so surface calls each SurfaceHolder callback itself with a dynamic proxy
 * whose lockCanvas draws into a given bitmap; the test can then inspect what was painted. The
 * camera test registers a back camera and a front camera and expects the front one to be opened.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.pridalia.tryin.library.plug.CameraRelativeLayout;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** tryin's PhotoActivity (调整眼镜) and PhotoGraphActivity (拍照): nothing starts them; each opens from its manifest entry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGraphActivityTest extends AppTest {

	private File head;

	@Before
	public void sdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fresh temporary directory for each test keeps a head saved by one test out of the
		// next; the no-shot test relies on that.
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sd"));
		// head is only a path; the tests check whether the screen created the file.
		head = new File(Environment.getExternalStorageDirectory(), "PlayCamera/headCamera.jpg");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		return start(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
	}

	/** Brings the camera view's surface up (with that canvas and a surface), as the window would. */
	private static void surface(Activity screen, Bitmap canvas) {
		// The camera layout's first child is the SurfaceView whose callbacks are called below.
		SurfaceView view = (SurfaceView) ((CameraRelativeLayout) screen.findViewById(R.id.camera_Rlayout)).getChildAt(0);
		Surface surface = new Surface(new SurfaceTexture(false));
		// Only lockCanvas and getSurface answer; every other holder method returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> "lockCanvas".equals(method.getName()) ? new Canvas(canvas) : "getSurface".equals(method.getName()) ? surface : null);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			// surfaceChanged receives the bitmap's own size, so the screen lays out for a 100 by
			// 100 or a 10 by 10 surface.
			callback.surfaceChanged(holder, 0, canvas.getWidth(), canvas.getHeight());
		}
	}

	@Test
	public void photoSavesThePassedShotSquareAndShowsItUnderTheGlasses() throws Exception {
		Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		PhotoActivity photo = open(PhotoActivity.class, new Intent().putExtra("cameraBitmap", shot));
		int width = photo.getResources().getDisplayMetrics().widthPixels;
		Bitmap saved = BitmapFactory.decodeFile(head.getPath());
		// The 160 by 120 shot is saved as a square whose side is the display width, not at 160 by
		// 120.
		assertEquals(width, saved.getWidth());
		assertEquals(width, saved.getHeight());
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		surface(photo, screen);
		// A centre pixel with red above 200 and green below 50 shows the red shot was drawn onto
		// the surface.
		assertTrue(Color.red(screen.getPixel(50, 50)) > 200 && Color.green(screen.getPixel(50, 50)) < 50);
		// The setting container closes the screen.
		click(photo, R.id.bmy_setting_container);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void photoWithoutAShotShowsTheGlassesOnly() throws Exception {
		PhotoActivity photo = open(PhotoActivity.class, new Intent());
		// Without a cameraBitmap extra, nothing is written to the head file.
		assertFalse(head.exists());
		// The layout's second child is an ImageView.
		assertTrue(((CameraRelativeLayout) photo.findViewById(R.id.camera_Rlayout)).getChildAt(1) instanceof ImageView);
	}

	@Test
	public void photoGraphShootsWithTheFrontCameraThenCancelsOrKeeps() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 keeps default info, which faces back; camera 1 faces front, and the screen must
		// open id 1.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		PhotoGraphActivity graph = open(PhotoGraphActivity.class, new Intent());
		surface(graph, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		click(graph, R.id.photograph_btn);
		// Taking a shot shows the save button. Cancel hides it again and leaves the screen open
		// for another shot.
		assertEquals(View.VISIBLE, graph.findViewById(R.id.save_btn).getVisibility());
		click(graph, R.id.cancel_btn);
		assertEquals(View.GONE, graph.findViewById(R.id.save_btn).getVisibility());
		assertFalse(graph.isFinishing());

		click(graph, R.id.photograph_btn);
		click(graph, R.id.save_btn);
		// Save after a second shot finishes the screen.
		assertTrue(graph.isFinishing());
	}
}
