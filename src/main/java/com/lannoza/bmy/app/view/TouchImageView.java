/*
 * A touch gesture starts by copying matrix into savedMatrix. Each move rebuilds matrix from that
 * copy plus the total change since the gesture began, so small errors do not pile up from event to
 * event. Every finger lift stores the matrix scaled to the view's width, and creatNewPhoto later
 * scales it back up to the photo's width. So creatNewPhoto needs at least one finished gesture,
 * and therefore a saved "jmatrix", before it is called.
 */
package com.lannoza.bmy.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;

/**
 * 试戴镜框：单指拖动，双指缩放。松手时镜框位置存入 "jmatrix"，按视图宽度换算为 0..1 的比例，
 * creatNewPhoto 按照片宽度还原后把镜框画到照片上。
 */
public class TouchImageView extends ImageView {
	/**
	 * Gesture modes: NONE ignores moves, DRAG translates, ZOOM scales.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	/**
	 * Matrix as it stood when the current drag or zoom began.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down, used as the divisor for the zoom ratio.
	 */
	private float oldDist;
	private int mode = NONE;

	/**
	 * @param bitmap - 镜框图片
	 * @param top - 镜框初始的上边距（像素）
	 */
	public TouchImageView(Context context, Bitmap bitmap, int top) {
		super(context);
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		setScaleType(ScaleType.MATRIX);
		// Shifts the frame down by top pixels before any touch, so it starts at that offset.
		matrix.postTranslate(0, top);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so second-finger down and up events match
		// whichever finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px of spacing zoom is not started, which keeps a tiny divisor out of the
			// ratio; the mode then stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				// The midpoint between the two fingers is the pivot the scale is applied around.
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Offset from where the finger went down; a press at (100,200) moved to (130,180)
				// translates the saved matrix by (30,-20).
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Fingers that started 100 px apart and are now 150 px apart give a scale of
					// 1.5 about the midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture and saves; later moves are ignored until a fresh
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			saveMatrix();
			break;
		}
		return true;
	}

	/**
	 * 生成试戴照片：在 path 的照片上按保存的位置画上镜框
	 * @param path - 照片路径
	 */
	public Bitmap creatNewPhoto(String path) {
		Bitmap photo = BitmapFactory.decodeFile(path);
		if (photo == null) {
			// If the photo cannot be decoded, the bare frame bitmap is returned instead.
			return bitmap;
		}
		// Expects nine comma-separated floats in Matrix value order, as written by saveMatrix.
		String[] nums = ((String) SharedPreferenceHelper.getInstance(getContext()).getValue("jmatrix")).split(",");
		float[] values = new float[9];
		for (int i = 0; i < values.length; i++) {
			values[i] = Float.valueOf(nums[i]);
		}
		Matrix m = new Matrix();
		m.setValues(values);
		// Scaling by the photo width on both axes undoes saveMatrix's division by the view width;
		// a translate of 270 px in a 540 px view was stored as 0.5 and becomes 540 px on a 1080 px
		// wide photo.
		m.postScale(photo.getWidth(), photo.getWidth());
		// A copy is made because a Canvas can draw only into a mutable bitmap.
		Bitmap newPhoto = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(newPhoto);
		canvas.drawBitmap(bitmap, m, null);
		return newPhoto;
	}

	private void saveMatrix() {
		Matrix m = new Matrix(matrix);
		// Both axes are divided by the width, so the stored matrix keeps the frame's aspect ratio
		// and depends only on the view width.
		m.postScale(1f / getWidth(), 1f / getWidth());
		float[] values = new float[9];
		m.getValues(values);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// The comma goes before every value except the first, giving nine values with no
			// trailing separator.
			sb.append(i == 0 ? "" : ",").append(values[i]);
		}
		SharedPreferenceHelper.getInstance(getContext()).addValue("jmatrix", sb.toString());
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between the first two pointers.
		return (float) Math.sqrt(x * x + y * y);
	}
}
