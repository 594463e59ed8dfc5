/*
 * Shows a square, screen-width camera preview or a stored head photo, overlays a movable glasses
 * image on it, and turns the result into saved or returned bitmaps. A SurfaceView created in init
 * drives most of the work through its holder callback. In photograph mode, surfaceCreated opens a
 * camera and surfaceChanged restarts the preview; in photo mode, surfaceCreated paints the file
 * named by headerImgName. doTakePicture fills bitPhoto, savePhoto writes it out, and cancelPhoto
 * resumes the preview. setGlassesPosition creates imageV, and the comma list returned by
 * getGlassesMatrix is the format that setGlassesPosition and getTryScreenshot parse back.
 */
package com.pridalia.tryin.library.plug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridalia.tryin.library.R;
import com.pridalia.tryin.library.util.DisplayUtil;
import com.pridalia.tryin.library.util.FileUtil;
import com.pridalia.tryin.library.util.ImageUtil;
import com.lannoza.bmy.base.library.utils.LangUtils;

/**
 * The class is built on the android.hardware.Camera API, whose deprecation warnings are suppressed
 * here.
 */
@SuppressWarnings("deprecation")
public class CameraRelativeLayout extends RelativeLayout {
	// 自定义控件显示类型
	public static final int SHOW_TYPE_PHOTOGRAPH = 0;
	public static final int SHOW_TYPE_PHOTO = 1;
	/**
	 * Read once from the cameraShowType XML attribute, and only the two constants above change
	 * behaviour.
	 */
	private int cameraShowType = SHOW_TYPE_PHOTOGRAPH;
	private SurfaceView surfaceV;
	private ImageView imageV;
	private Camera camera = null;
	/**
	 * Bitmap decoded from the JPEG callback of the last capture. It stays null until
	 * onPictureTaken runs, and savePhoto(String, int) writes nothing while it is null.
	 */
	private Bitmap bitPhoto = null;
	/**
	 * True only between a started preview and a capture or surface teardown. doTakePicture checks
	 * it so it never captures from a stopped preview.
	 */
	private boolean isCanPhotograph = false;
	/**
	 * File name under the PlayCamera folder that photo mode draws. It is empty until
	 * setGlassesPosition sets it, so that call must come before the surface is created.
	 */
	private String headerImgName = "";

	/**
	 * Does not call init, so a view built this way has no SurfaceView and none of the camera
	 * callbacks run.
	 */
	public CameraRelativeLayout(Context context) {
		super(context);

	}

	public CameraRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Falls back to SHOW_TYPE_PHOTOGRAPH when the attribute is absent, and it is read before
		// init, whose callbacks branch on it.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CameraRelativeLayout);
		cameraShowType = a.getInt(R.styleable.CameraRelativeLayout_cameraShowType,
				SHOW_TYPE_PHOTOGRAPH);
		init();

		// Returns the TypedArray to the system once its single value has been read.
		a.recycle();
	}

	public CameraRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CameraRelativeLayout);
		cameraShowType = a.getInt(R.styleable.CameraRelativeLayout_cameraShowType,
				SHOW_TYPE_PHOTOGRAPH);
		init();

		a.recycle();
	}

	/**
	 * 系统初始化首次加载
	 */
	private void init() {

		// 获取屏幕宽高
		final int widthX = DisplayUtil.getScreenMetrics(getContext()).x;
		// The surface is a screen-width square; on a 1080-pixel-wide screen it is 1080 x 1080.
		surfaceV = new SurfaceView(getContext());
		surfaceV.setLayoutParams(new RelativeLayout.LayoutParams(widthX, widthX));
		final SurfaceHolder surfaceHolder = surfaceV.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			/**
			 * surface创建的时候
			 */
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (cameraShowType == SHOW_TYPE_PHOTOGRAPH) {
					holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					// With exactly one camera, open() is used. With more, the loop opens a
					// front-facing one; if none faces front, camera stays null and the calls in
					// surfaceChanged throw inside their try blocks.
					int cameraCount = Camera.getNumberOfCameras(); // get cameras
					if (cameraCount == 1)
					{
						camera = Camera.open();
					} else {
						// 多个摄像头时使用前置摄像头
						for (int i = 0; i < cameraCount; i++) {
							Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
							android.hardware.Camera.getCameraInfo(i, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								camera = Camera.open(i);
							}
						}
					}
				} else if (cameraShowType == SHOW_TYPE_PHOTO) {
					// Draws the head photo stretched into the widthX square. The canvas is posted
					// in finally, so the surface is unlocked even when drawing throws.
					Canvas canvas = holder.lockCanvas();
					try {
						Bitmap headBitmap = getHeadImage(headerImgName);
						if (LangUtils.isEmpty(headBitmap)) {
							surfaceV.setBackgroundResource(R.color.nav_text_color);
							canvas.drawBitmap(headBitmap, null, new Rect(0, 0,
									widthX, widthX), null);
						} else {
							canvas.drawBitmap(headBitmap, null, new Rect(0, 0,
									widthX, widthX), null);
						}
					} catch (Exception e) {
						Log.e("TAG", "-----");
					} finally {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (cameraShowType == SHOW_TYPE_PHOTOGRAPH) {
					// Stops any running preview before pointing the camera at the resized surface.
					// A failure from a camera that is not previewing yet is caught and only
					// printed.
					if (holder.getSurface() == null) {
						return;
					}

					try {
						camera.stopPreview();

						isCanPhotograph = false;
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						camera.setPreviewDisplay(holder);
						// Turns the on-screen preview by 90 degrees, and setRotation sets the
						// rotation applied to captured pictures, so both stay in portrait.
						camera.setDisplayOrientation(90);

						Camera.Parameters parameters = camera.getParameters();
						parameters.setRotation(90);
						camera.setParameters(parameters);

						camera.startPreview();
						isCanPhotograph = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Releases the camera when the surface goes so it can be opened again later.
				// Setting it to null also turns doTakePicture and cancelPhoto into no-ops.
				if (camera != null) {
					camera.stopPreview();
					isCanPhotograph = false;
					camera.release();
					camera = null;
				}
			}
		});

		addView(surfaceV);
	}

	/**
	 * 拍照
	 */
	public void doTakePicture() {
		// Does nothing unless a preview is running, and the picture arrives later, asynchronously,
		// in onPictureTaken.
		if (camera != null && isCanPhotograph) {
			camera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					if (data != null) {
						bitPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Keeps the preview stopped on the captured frame and blocks further
						// captures until cancelPhoto.
						camera.stopPreview();
						isCanPhotograph = false;
					}
				}
			});
		}
	}

	/**
	 * 保存照片
	 * @param headerName - 照片的名字
	 * @param xPoint - 显示区域宽度
	 */
	public void savePhoto(String headerName, int xPoint) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_glasses);
		// Without a captured picture nothing is saved. Otherwise the photo is turned by 180
		// degrees and written under headerName.
		if(bitPhoto != null) {
			float x = (xPoint - bitmap.getWidth() * 0.7f) / 2;
			float y = (xPoint - bitmap.getHeight() * 0.7f) / 2;
			
			Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bitPhoto, 180.0f); // 旋转
			// 获取缩放图
			Bitmap.createBitmap(rotaBitmap, Math.round(x),Math.round(y), rotaBitmap.getWidth() / 2, rotaBitmap.getHeight() / 2);
			FileUtil.saveBitmap(rotaBitmap, headerName);
		}
	}
	
	/**
	 * 缩放后保存图片
	 * @param bitmap
	 * @param width
	 */
	public void savePhoto(Bitmap bitmap, int width) {
		// Scales each axis separately to width x width, so a 540 x 720 bitmap with width 1080 gets
		// factors 2.0 and 1.5. The result is always written under the fixed name headCamera.jpg,
		// and a null bitmap writes nothing.
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale((float) width / bitmap.getWidth(), (float) width / bitmap.getHeight());
			FileUtil.saveBitmap(Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true),"headCamera.jpg");
		}
	}
	
	
	/**
	 * 取消照片
	 */
	public void cancelPhoto() {
		// Resumes the preview after a capture so doTakePicture works again. bitPhoto keeps the old
		// picture until the next capture overwrites it.
		if(camera != null) {
			camera.startPreview();
			isCanPhotograph = true;
		}
	}
	
	/**
	 * 获取控件显示类型
	 */
	public int getCameraShowType() {
		return cameraShowType;
	}

	/**
	 * 从外部存储的PlayCamera目录读取头像图片
	 */
	@SuppressLint("FloatMath")
	public Bitmap getHeadImage(String headImageName) {
		// Reads from a PlayCamera folder at the root of external storage. decodeFile returns null
		// when the file is missing or cannot be decoded.
		String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()	+ "/PlayCamera/" + headImageName;
		return BitmapFactory.decodeFile(fileName);
	}
	
	/**
	 * 获取镜片矩阵
	 * @return
	 */
	public String getGlassesMatrix() {
		// Writes the nine image-matrix values row by row as floats, each followed by a comma, so
		// the identity matrix gives "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0,". An empty string comes
		// back if imageV has not been created.
		String matrixResult = "";
		float[] f = null;
		try {
			Matrix matrix = imageV.getImageMatrix();
			f = new float[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
			matrix.getValues(f);

			for (int i = 0; i < f.length; i++) {
				matrixResult += f[i] + ",";
			}
		} catch (Exception e) {
			
		}
		return matrixResult;
	}

	/**
	 * Replaces any earlier overlay with a new screen-width square ImageView that draws glassesBp
	 * through an explicit matrix. When LangUtils reports the bitmap empty, only headerImgName
	 * changes.
	 */
	public void setGlassesPosition(String imageMatrix, Bitmap glassesBp, String headImgName) {
		headerImgName = headImgName;
		if (!LangUtils.isEmpty(glassesBp)) {
			removeView(imageV);

			// 获取屏幕宽高
			int widthX = DisplayUtil.getScreenMetrics(getContext()).x;

			imageV = new ImageView(getContext());
			imageV.setLayoutParams(new RelativeLayout.LayoutParams(widthX,widthX));
			imageV.setScaleType(ImageView.ScaleType.MATRIX);
			imageV.setImageBitmap(glassesBp);

			// 没有保存的图层位置时使用默认缩放，否则还原保存的矩阵
			if (LangUtils.isEmpty(imageMatrix)) {
				int w = glassesBp.getWidth();
				int h = glassesBp.getHeight();
				float x = w / widthX;
				float y = h / widthX;
				Matrix gMatrix = new Matrix();
				gMatrix.set(imageV.getMatrix());
				gMatrix.postScale(0.7f, 0.7f, widthX, widthX);
				imageV.setImageMatrix(gMatrix);
			} else {
				Matrix m = null;
				float[] f = null;
				String[] str = null;
				f = new float[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
				// Parses the getGlassesMatrix format. split drops the trailing empty field, so
				// nine values fill f, while more than nine fields throws
				// ArrayIndexOutOfBoundsException.
				str = imageMatrix.split(",");
				
				for (int i = 0; i < str.length; i++)
					f[i] = Float.valueOf(str[i]);
				m = new Matrix();
				m.setValues(f);

				imageV.setImageMatrix(m);
			}
		
			// Only photo mode lets the user drag and pinch the glasses; in photograph mode the
			// overlay stays where the matrix puts it.
			if (cameraShowType == SHOW_TYPE_PHOTO) {
				imageV.setOnTouchListener(new GlassesImgOnTouchListener());
			}
			// Added after surfaceV, so the overlay draws above the preview or head photo.
			addView(imageV);
		}
	}
	
	/**
	 * 获取试戴图
	 * 
	 * @param headerImgName
	 * @param matrixStr
	 * @param glassesBp
	 * @param pluType
	 *            0-正方形图（宽x宽） ,1-原始宽高
	 * @return
	 */
	public Bitmap getTryScreenshot(String headerImgName, String matrixStr, Bitmap glassesBp, int pluType) {

		Bitmap headBitmap = getHeadImage(headerImgName);
		// No head photo under that name: there is nothing to draw the glasses on.
		if (headBitmap == null) {
			return null;
		}
		Bitmap screenshotBp = null;
		Canvas canvas = null;

		// pluType 0 gives a canvas as wide as the head photo and equally tall, so a taller photo
		// is cut off at the bottom; 1 keeps the photo's own size.
		if (pluType == 0) {
			// 初始化bitmap（View的宽度，View的高度）
			screenshotBp = Bitmap.createBitmap(headBitmap.getWidth(),
					headBitmap.getWidth(), Bitmap.Config.RGB_565);
		}
		if (1 == pluType) {
			screenshotBp = Bitmap.createBitmap(headBitmap.getWidth(),
					headBitmap.getHeight(), Bitmap.Config.RGB_565);
		}

		canvas = new Canvas(screenshotBp);
		canvas.drawBitmap(headBitmap, 0f, 0f, null);

		float[] f = null;
		String[] str = null;
		f = new float[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		// The saved matrix is applied directly in head-photo pixels, so placement matches the
		// on-screen overlay when the photo is as wide as the view square.
		str = matrixStr.split(",");

		for (int i = 0; i < str.length; i++)
			f[i] = Float.valueOf(str[i]);
		Matrix m = new Matrix();
		m.setValues(f);

		canvas.drawBitmap(glassesBp, m, null);
		
		// Halves both sides with filtering, so a 1080 x 1080 composite comes back as 540 x 540.
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f);
		return Bitmap.createBitmap(screenshotBp, 0, 0,screenshotBp.getWidth(), screenshotBp.getHeight(), matrix,true);
	}

}
