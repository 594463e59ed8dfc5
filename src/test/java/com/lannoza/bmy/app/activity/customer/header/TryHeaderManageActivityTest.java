/*
 * Tests the head-photo screen, built with an ActivityController so that it can be paused and
 * resumed, which reloads its grid. Before each test a new customer logs in and two PNGs are put in
 * Store.FILES under that customer's folder. grid() strips the fixed URL prefix and the folder from
 * each grid item to compare bare file names. Deletion goes through the item's dialog. Adding goes
 * through another dialog, either to an album pick previewed in PhotoActivity or to a camera screen
 * whose picture the PhotoCamera shadow supplies. Both add paths end in uploaded().
 */
package com.lannoza.bmy.app.activity.customer.header;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import backend.Backend;
import backend.Store;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.pridalia.tryin.library.plug.CameraRelativeLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 试戴头像 (started through its manifest entry): the customer's head photos; one deleted; one added from the album or the camera and uploaded. */
@Config(shadows = TryHeaderManageActivityTest.PhotoCamera.class)
public class TryHeaderManageActivityTest extends AppTest {

	/** An 800x800 PNG, as the album or the camera gives it (the legacy BitmapFactory reads its size). */
	private static byte[] photo;
	/**
	 * This is the Store.FILES key prefix for this test's customer, ending in a slash.
	 */
	private String folder;
	/**
	 * The controller is kept so that uploaded() can pause and resume the screen.
	 */
	private ActivityController<TryHeaderManageActivity> controller;
	private Activity manage;

	/** The device's camera: its picture is the photo. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * This is the Camera object the shadow is attached to, handed to the picture callback.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback is called, at once, with the static photo. The shutter and
			// raw callbacks are not called.
			jpeg.onPictureTaken(photo, camera);
		}
	}

	/** Its own customer with two head photos on the stand-in; the grid shown. */
	@Before
	public void ownPhotos() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 800x800 RGB image is written with ImageIO on the JVM. The field is static so
		// that the camera shadow can read it.
		ImageIO.write(new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "png", out);
		photo = out.toByteArray();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage points at a folder in the cache dir, so the test can read back files
		// written there, such as PlayCamera/mineHeader.jpg.
		ShadowEnvironment.setExternalStorageDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sd").toPath());
		String custoid = customer(newMobile()).get("customeroid").getAsString();
		login(Store.find("customers", "customeroid", custoid));
		folder = "/bmyImages/custimg/try2d/" + custoid + "/";
		synchronized (Store.class) {
			// The grid must list these two names in this order.
			Store.FILES.put(folder + "1480000000001.png", photo);
			Store.FILES.put(folder + "1480000000002.png", photo);
		}
		// setup() takes the screen through its lifecycle to resumed, and settle then lets the
		// photo list load.
		controller = Robolectric.buildActivity(TryHeaderManageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TryHeaderManageActivity.class)).setup();
		manage = controller.get();
		settle();
	}

	/** The stored photos the grid shows. */
	private List<String> grid() {
		GridView grid = manage.findViewById(R.id.show_try_image_ListV);
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid item is a full URL string. Removing the fixed prefix plus the folder
			// leaves only the file name, so folder + "1480000000001.png" becomes
			// "1480000000001.png".
			paths.add(((String) grid.getAdapter().getItem(i)).replace("http://203.0.113.5:8090" + folder, ""));
		}
		return paths;
	}

	/** 添加, then that button of the dialog. */
	private void add(int button) throws Exception {
		// The bmy_setting_container button opens the add dialog, and the given id selects album or
		// camera in it.
		click(manage, R.id.bmy_setting_container);
		click(ShadowDialog.getLatestDialog().findViewById(button));
	}

	/** The screen uploaded /PlayCamera/mineHeader.jpg: back on the grid it is the third photo. */
	private void uploaded(Activity screen) throws Exception {
		tasks();
		assertEquals("上传成功！", toast());
		assertTrue(Backend.secure("custimg_uploadTryimg"));
		assertTrue(screen.isFinishing());
		// Pausing and resuming makes the screen reload its grid. The grid must then hold three
		// photos, and the third one's stored bytes must equal the local mineHeader.jpg.
		controller.pause().resume();
		settle();
		assertEquals(3, grid().size());
		synchronized (Store.class) {
			assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "PlayCamera/mineHeader.jpg").toPath()),
					Store.FILES.get(folder + grid().get(2)));
		}
	}

	@Test
	public void showsThePhotosAndDeletesThem() throws Exception {
		assertEquals(Arrays.asList("1480000000001.png", "1480000000002.png"), grid());
		GridView grid = manage.findViewById(R.id.show_try_image_ListV);
		// The test waits until the first cell's image has a tag before tapping it.
		settle(() -> grid.getChildAt(0).findViewById(R.id.item_image1).getTag() != null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn));
		assertEquals("删除成功！", toast());
		assertEquals(Arrays.asList("1480000000002.png"), grid());
		synchronized (Store.class) {
			// After deletion, the file is gone from the store as well as from the grid.
			assertNull(Store.FILES.get(folder + "1480000000001.png"));
		}
		// the last photo deleted empties the grid
		settle(() -> grid.getChildAt(0).findViewById(R.id.item_image1).getTag() != null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn));
		assertEquals(Arrays.asList(), grid());
	}

	@Test
	public void albumPhotoIsPreviewedWithTheGlassesAndUploaded() throws Exception {
		add(R.id.album_btn);
		Intent pick = shadowOf(manage).getNextStartedActivity();
		// Adding from the album starts ACTION_GET_CONTENT. The answer is a content Uri, and the
		// cursor registered for that Uri gives the written file's path in its DATA column.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File file = new File(manage.getCacheDir(), "album.png");
		Files.write(file.toPath(), photo);
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{file.getPath()}});
		Uri picked = Uri.parse("content://gallery/images/8");
		shadowOf(manage.getContentResolver()).setCursor(picked, cursor);
		shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		PhotoActivity preview = (PhotoActivity) next(manage);
		// The preview's camera layout must hold an ImageView as its second child.
		assertTrue(((CameraRelativeLayout) preview.findViewById(R.id.camera_Rlayout)).getChildAt(1) instanceof ImageView);
		click(preview, R.id.bmy_setting_container);
		uploaded(preview);
	}

	/** The front camera's surface comes up (as the device brings it up), a picture is taken and saved. */
	@Test
	public void cameraPictureIsUploaded() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A front-facing camera is registered at id 0 so that the camera screen finds one.
		ShadowCamera.addCameraInfo(0, front);
		add(R.id.photograph_btn);
		PhotoGraphActivity camera = (PhotoGraphActivity) next(manage);
		SurfaceView view = (SurfaceView) ((CameraRelativeLayout) camera.findViewById(R.id.camera_Rlayout)).getChildAt(0);
		Surface surface = new Surface(new SurfaceTexture(0));
		// This proxy SurfaceHolder returns a Surface from getSurface and null from every other
		// method. Calling each callback on the view's fake holder with it, first created and then
		// changed at 100x100, brings the camera preview up.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> "getSurface".equals(method.getName()) ? surface : null);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 100, 100);
		}
		// The capture button leads to takePicture, which the shadow answers with the photo. The
		// save button then becomes visible.
		click(camera, R.id.photograph_btn);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.save_btn).getVisibility());
		click(camera, R.id.save_btn);
		uploaded(camera);
	}

	@Test
	public void cancelledDeleteOrAlbumChangesNothing() throws Exception {
		GridView grid = manage.findViewById(R.id.show_try_image_ListV);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Cancelling the dialog for the second photo deletes nothing.
		ShadowDialog.getLatestDialog().cancel();
		add(R.id.album_btn);
		// A cancelled album result starts no preview, and the grid keeps both photos.
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		settle();
		assertNull(shadowOf(manage).getNextStartedActivity());
		assertEquals(Arrays.asList("1480000000001.png", "1480000000002.png"), grid());
	}
}
