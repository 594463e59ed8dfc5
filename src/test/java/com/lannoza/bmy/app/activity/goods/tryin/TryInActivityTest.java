/*
 * Follows the try-in screen from its two entry points, the customer centre (position 3) and a
 * frame detail's try-on button (position 2). It walks the head photo through an album pick, a
 * camera capture or a model choice, then the cropper, then the surface that paints it. Each test
 * starts with external storage mounted above the head file, no head file left over, and a
 * MediaScan provider in place. The helpers asked, local, crop and shown all act on the tryIn
 * field, so it must be set first. Failure and cancel paths check that no crop is requested and the
 * fragment stays the same.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.app.activity.goods.frames.FramesDetailActivity_;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.base.library.activity.cropper.CropImageActivity;
import com.pridalia.tryin.library.plug.CameraRelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 试戴 from the member centre or a frame's try-on button: a head photo from the album, the camera or a model, cropped and shown. */
public class TryInActivityTest extends AppTest {

	/**
	 * The one path the screen both crops from and crops to; tests write photos here and read it
	 * back.
	 */
	private static final String HEAD = TryInActivity.headerFileName;
	/**
	 * Set by fromFrame or by the test itself before any helper runs.
	 */
	private Activity tryIn;

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is pointed two levels above the head file, so the head's folder lies
		// inside it.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(HEAD).getParent().getParent());
		// Removes any head file a previous test left, so each test starts without one.
		new File(HEAD).delete();
		// Registers MediaScan under the media authority so the platform's scan call for a camera
		// file gets an answer.
		Robolectric.buildContentProvider(MediaScan.class).create(MediaStore.AUTHORITY);
	}

	/** A frame detail's try-on button. */
	private void fromFrame() throws Exception {
		Activity detail = start(FramesDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), FramesDetailActivity_.class)
				.putExtra("goodsoid", "fd000000000000000000000000000011").putExtra("goodsosid", "1e500000000000000000000000000001").putExtra("inDetailType", 2005));
		click(detail, R.id.compare);
		// The try-on button asks with request code 2001, and the activity it starts opens at
		// position 2.
		assertEquals(2001, shadowOf(detail).getNextStartedActivityForResult().requestCode);
		tryIn = next(detail);
		assertEquals(2, ((TryInActivity) tryIn).tryInPosition);
	}

	/** The media scan the platform asks for a camera's file:// output (targetSdk 22): the file stays where it is. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers with a file uri of the path it was given, so the scanned file keeps its
			// location.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private Intent asked(int code) {
		// Takes the next for-result start and checks its request code before handing back the
		// intent.
		ShadowActivity.IntentForResult asked = shadowOf(tryIn).getNextStartedActivityForResult();
		assertEquals(code, asked.requestCode);
		return asked.intent;
	}

	/** 本地图片 in the head dialog, then that button; the photo app's file, filled with that colour. */
	private Intent local(int button, int code, File photo, int color) throws Exception {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.local_btn));
		click(ShadowDialog.getLatestDialog().findViewById(button));
		// The photo is written after the buttons are clicked and before any result is delivered,
		// so the file exists when the screen reads it; 800×600 of one colour lets assertShown
		// check the centre pixel.
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return asked(code);
	}

	/** Confirms the cropper the screen opened on the head file (read as a bare path). */
	private void crop() throws Exception {
		Intent crop = asked(2005);
		// Input and output are the same head file, so the cropper overwrites the photo in place.
		assertEquals(HEAD, crop.getStringExtra("INPUT"));
		assertEquals(HEAD, crop.getStringExtra("OUTPUT"));
		byte[] input = Files.readAllBytes(Paths.get(HEAD));
		// Uri.parse(HEAD) has no scheme, so the test registers a stream for that uri to hand the
		// cropper the file's bytes.
		shadowOf(tryIn.getContentResolver()).registerInputStreamSupplier(Uri.parse(HEAD), () -> new ByteArrayInputStream(input));
		Activity cropper = start(CropImageActivity.class, crop);
		click(cropper, R.id.bmy_cropper_confirm);
		assertTrue(cropper.isFinishing());
		// The cropper's own result code is passed back to try-in, which then repaints the head.
		shadowOf(tryIn).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
		settle();
	}

	/** The head the browse fragment's head view paints when its surface comes up. */
	private Bitmap shown() {
		SurfaceView surface = (SurfaceView) ((CameraRelativeLayout) tryIn.findViewById(R.id.screen_show_img_layout)).getChildAt(0);
		Bitmap[] drawn = {null};
		// This canvas only records the last bitmap drawn through it, so the painted head can be
		// inspected.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn[0] = bitmap;
			}
		};
		// The proxy holder returns the canvas for lockCanvas and null for every other call.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> "lockCanvas".equals(method.getName()) ? canvas : null);
		// Each registered callback gets surfaceCreated, which makes the head view paint; if
		// nothing draws, the result is null.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return drawn[0];
	}

	private static void assertShown(int color, Bitmap head) {
		int shown = head.getPixel(head.getWidth() / 2, head.getHeight() / 2);
		// Red and blue are each allowed a difference of 8 to absorb scaling; pure red is (255, 0,
		// 0) and pure blue is (0, 0, 255), so these two channels tell the colours apart.
		assertEquals(Color.red(color), Color.red(shown), 8);
		assertEquals(Color.blue(color), Color.blue(shown), 8);
	}

	@Test
	public void fromTheCentreAnAlbumOrCameraHeadIsCroppedAndShown() throws Exception {
		login();
		// The customer centre path: the main screen, then its tasks, then the footer's customer
		// tab and its try-in entry.
		Activity main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		tasks();
		click(main, R.id.footer_cust);
		click(main, R.id.mine_tryin);
		tryIn = next(main);
		assertEquals(3, ((TryInActivity) tryIn).tryInPosition);
		File photo = new File(tryIn.getCacheDir(), "album.png");
		Intent pick = local(R.id.album_btn, 2003, photo, Color.RED);
		// An album pick uses ACTION_GET_CONTENT with request 2003.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(tryIn).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(albumPick(tryIn, photo)));
		crop();
		assertShown(Color.RED, shown());

		click(tryIn, R.id.try_in_add_imgV);
		Intent capture = local(R.id.photograph_btn, 2004, new File(HEAD), Color.BLUE);
		// The camera is told to write straight to the head file, which is why local writes the
		// blue photo there.
		assertEquals(Uri.fromFile(new File(HEAD)), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A camera failure would show its toast here; this checks the capture was asked for
		// without it.
		assertNotEquals("获取相机失败！", toast());
		// A camera result carries no data; the screen reads the head file it named.
		shadowOf(tryIn).receiveResult(capture, Activity.RESULT_OK, null);
		crop();
		assertShown(Color.BLUE, shown());

		click(tryIn, R.id.try_in_back_imgV);
		assertTrue(tryIn.isFinishing());
	}

	@Test
	public void fromAFrameAModelHeadIsShown() throws Exception {
		fromFrame();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.activity_btn));
		// The model button opens the chooser with chooseType 1 and three models.
		Activity choose = next(tryIn);
		assertEquals(1, choose.getIntent().getIntExtra("chooseType", 0));
		GridView grid = choose.findViewById(R.id.choose_photo_gridV);
		assertEquals(3, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Choosing a model finishes the chooser asynchronously, so settle waits for it.
		settle(choose::isFinishing);
		assertTrue(choose.isFinishing());
		Bitmap head = shown();
		// The model head is 3:4 (width to height), so for example 300×400 gives 4×300 = 3×400 =
		// 1200.
		assertEquals(4 * head.getWidth(), 3 * head.getHeight());
	}

	/** An album pick that can't be read (nothing behind its uri), or can't be saved as the head file: a toast, and nothing is cropped. */
	@Test
	public void unreadableAlbumPickIsToldAndNotCropped() throws Exception {
		fromFrame();
		File photo = new File(tryIn.getCacheDir(), "album.png");
		Intent pick = local(R.id.album_btn, 2003, photo, Color.RED);
		// Nothing is registered behind this content uri, so reading it fails.
		shadowOf(tryIn).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/404")));
		assertEquals("图片读取失败，请重新选择", toast());
		assertNull(shadowOf(tryIn).getNextStartedActivityForResult());

		// Clears the earlier toast so the next toast() check sees only the one from the second
		// failure.
		ShadowToast.reset();
		// A folder at the head path makes saving the pick fail; it is deleted right after the
		// result so later tests find the path free.
		new File(HEAD).mkdirs(); // a folder where the head file goes
		shadowOf(tryIn).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(albumPick(tryIn, photo)));
		new File(HEAD).delete();
		assertEquals("图片读取失败，请重新选择", toast());
		assertNull(shadowOf(tryIn).getNextStartedActivityForResult());
	}

	@Test
	public void cancelledAlbumOrCameraLeavesTheScreenAsItWas() throws Exception {
		fromFrame();
		// The fragment held before is compared by identity at the end, so a replaced fragment
		// would fail the test.
		Object fragment = tryIn.getFragmentManager().findFragmentById(R.id.try_content_flayout);
		Intent pick = local(R.id.album_btn, 2003, new File(tryIn.getCacheDir(), "album.png"), Color.RED);
		shadowOf(tryIn).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// The add button reopens the photo dialog that local clicks through.
		click(tryIn, R.id.try_in_add_imgV);
		Intent capture = local(R.id.photograph_btn, 2004, new File(tryIn.getCacheDir(), "camera.png"), Color.RED);
		shadowOf(tryIn).receiveResult(capture, Activity.RESULT_CANCELED, null);
		settle();
		assertNull(shadowOf(tryIn).getNextStartedActivityForResult());
		assertSame(fragment, tryIn.getFragmentManager().findFragmentById(R.id.try_content_flayout));
	}
}
