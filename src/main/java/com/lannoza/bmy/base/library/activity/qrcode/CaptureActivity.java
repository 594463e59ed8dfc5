/*
 * Scans QR codes from the camera preview. onCreate registers for surface events. The camera opens
 * when the surface is created, or in onResume if the surface survived a pause, and onPause always
 * stops and releases it. Each preview frame is decoded in onPreviewFrame, and the first success
 * returns its text as the "qrcode" extra with RESULT_OK.
 */
package com.lannoza.bmy.base.library.activity.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannoza.bmy.base.library.R;
import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;

/**
 * 二维码扫描
 */
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final String TAG = "CaptureActivity";
    private SurfaceView preview;
    private Camera camera;
    /**
     * surfaceCreated does not fire again when the activity resumes with its surface intact, so
     * this flag tells onResume to open the camera itself.
     */
    private boolean hasSurface = false;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bmy_capture);
        preview = (SurfaceView) findViewById(R.id.bmy_capture_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从后台返回时surface还在，直接打开相机
        if (hasSurface) {
            openCamera(preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Clearing the callback before stopping keeps frames from arriving for a camera that
            // is about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field lets a later pause skip the release.
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // setPreviewDisplay needs a ready surface, so the first open after onCreate happens here
        // rather than in onResume.
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; onPause handles that.
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // 竖屏预览
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "openCamera error " + e.getMessage());
            showToast("无法打开相机");
            finish();
        }
    }

    /**
     * 每一帧预览(NV21)取亮度部分识别二维码，识别到则返回结果
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is needed to read the frame buffer, whose first width times height
        // bytes are luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame from (0,0), without horizontal mirroring, as the luminance source.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subtype when the frame holds no readable code.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("qrcode", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 本帧没有二维码，继续扫描
        } finally {
            // Resetting clears the reader's state so each frame is decoded on its own.
            reader.reset();
        }
    }

}
