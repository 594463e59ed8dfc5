/*
 * Tests the QR scanner under Robolectric's camera shadow. Before each test, menu item 0 on the
 * home screen starts CaptureActivity for result 9001; the test builds the scanner from that same
 * intent and calls every surfaceCreated callback itself. frame builds NV21 preview frames, blank
 * or with a QR code drawn in, and the tests push them through the camera's preview callback. A
 * code frame finishes the scanner with the text in "qrcode", and the home screen opens the
 * sunglasses detail; a blank frame keeps the preview running until back cancels.
 */
package com.lannoza.bmy.base.library.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lannoza.bmy.app.AppTest;
import com.lannoza.bmy.app.activity.goods.sungls.SunglsDetailActivity_;
import com.lannoza.bmy.app.activity.main.ExpMainActivity_;
import com.lannoza.bmy.base.library.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The home tab's scan menu item: the scanner reads a QR code from the camera's preview frames. */
public class CaptureActivityTest extends AppTest {

	private static final String SUNGLS = "5d000000000000000000000000000011";
	/**
	 * frame sizes its buffer and places the code from these, so they must equal the size the
	 * scanner decodes at.
	 */
	private static final int W = 640, H = 480; // Robolectric's camera preview size

	private Activity main;
	private ShadowActivity.IntentForResult request;
	private ActivityController<CaptureActivity> controller;
	private CaptureActivity capture;

	/** From the home tab's menu, item 0 starts the scanner; the system creates its preview surface. */
	@Before
	public void openScanner() throws Exception {
		main = start(ExpMainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), ExpMainActivity_.class));
		click(main.findViewById(R.id.bmy_setting_container));
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		// Starting for a result is recorded in both lists: the request and its code are taken from
		// one, and the intent and its target class from the other.
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9001, request.requestCode);
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// setup takes the scanner through create, start, resume and visible with the exact intent
		// main sent, so the result later matches that request.
		controller = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup();
		capture = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.bmy_capture_preview)).getFakeSurfaceHolder();
		// The fake holder doesn't report the surface by itself, so each registered callback is
		// told it was created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void qrCodeFrameReturnsCodeAndOpensGoods() throws Exception {
		ShadowCamera camera = camera();
		// A frame holding this text's code; the scanner must finish during this callback.
		camera.invokePreviewCallback(frame("bmy://bom/S/" + SUNGLS));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("bmy://bom/S/" + SUNGLS, result.getStringExtra("qrcode"));
		// Pausing must release the camera.
		controller.pause();
		assertTrue(camera.isReleased());
		// The result goes back under the 9001 request, and main opens the sunglasses detail for
		// the oid that follows the prefix.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		settle();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(SunglsDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(SUNGLS, detail.getStringExtra("goodsoid"));
	}

	@Test
	public void frameWithoutCodeKeepsScanningAndBackCancels() throws Exception {
		// A blank white frame has no code, so the scanner stays open and keeps previewing.
		camera().invokePreviewCallback(frame(null));
		assertFalse(capture.isFinishing());
		assertTrue(camera().isPreviewing());
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(capture).getResultIntent());
		settle();
		// A cancel starts nothing on the home screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private ShadowCamera camera() {
		// Reads the scanner's camera field by reflection each time it is called.
		return shadowOf((Camera) ReflectionHelpers.getField(capture, "camera"));
	}

	/** An NV21 preview frame: a white Y plane holding the QR code of text (none if null), grey chroma. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a W*H luminance plane followed by W*H/2 interleaved chroma bytes: 640*480*3/2 =
		// 460800 bytes.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, 0, W * H, (byte) 255);
		// Chroma 128 is neutral, so the frame is grey-scale.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		if (text != null) {
			// A 400x400 matrix placed at x 120..519 and y 40..439 fits inside 640x480 and keeps a
			// white margin around the code.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					// Dark modules become luminance 0, light ones 255.
					nv21[(y + 40) * W + x + 120] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return nv21;
	}
}
