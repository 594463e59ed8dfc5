/*
 * Moves and pinch-scales an ImageView's image matrix in response to touches; CameraRelativeLayout
 * attaches it to the glasses overlay in photo mode. Each gesture starts from a snapshot in
 * oldMatrix, taken on ACTION_DOWN or when a second finger goes down. Every ACTION_MOVE rebuilds
 * newMatrix from that snapshot plus the gesture so far, and newMatrix is written back to the view
 * after every event. currentStatus chooses drag or zoom and returns to STATUS_INIT when any finger
 * lifts.
 */
package com.pridalia.tryin.library.plug;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class GlassesImgOnTouchListener implements View.OnTouchListener {
	
	public static final int STATUS_INIT = 1;
	public static final int STATUS_ZOOM = 2;
	public static final int STATUS_MOVE = 3;
	
	private int currentStatus;
	
	private Matrix oldMatrix = new Matrix();
	private Matrix newMatrix = new Matrix();
	
	private PointF midPointF = new PointF();
	private float oldDist;
	private PointF oldPointF;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView tmpImgView = (ImageView)v;
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			currentStatus = STATUS_MOVE;
			oldMatrix.set(tmpImgView.getImageMatrix());
			// Drag offsets are measured from this down point rather than from the previous move,
			// which is why each move starts again from oldMatrix.
			oldPointF = new PointF(event.getX(), event.getY());
			newMatrix.set(oldMatrix);
			break;
		case MotionEvent.ACTION_MOVE:
			tmpImgView.setDrawingCacheEnabled(true);
			float newImgX, newImgY;
			float x, y;
			if(currentStatus == STATUS_MOVE) {
				newMatrix.set(oldMatrix);
				float [] newPositionArr = {0,1,2,3,4,5,6,7,8};
				newMatrix.getValues(newPositionArr);
				newImgX = newPositionArr[2];
				newImgY = newPositionArr[5];
				
				x = event.getX() - oldPointF.x;
				y = event.getY() - oldPointF.y;
				// Movement on an axis is dropped when the start translation is at or below 0 and
				// the finger moves toward it, or is within 20 pixels of the view's far edge and
				// the finger moves away. With a start x of -5, a leftward drag is ignored but a
				// rightward one applies.
				if(newImgX <= 0 && x <= 0 ) {
					x = 0;
				}
				if((newImgX >= tmpImgView.getWidth() - 20) && x >= 0) {
					x = 0;
				}
				if(newImgY <= 0 && y <= 0) {
					y = 0;
				}
				if((newImgY >= tmpImgView.getHeight() - 20) && y >= 0) {
					y = 0;
				}
				newMatrix.postTranslate(x, y);
			}
			if(currentStatus == STATUS_ZOOM) {
				float newDist = distanceBetweenFingers(event);
				if(newDist > 10f) {
					// The scale is relative to the start distance, so fingers going from 200 to
					// 300 pixels apart give 1.5. Readings of 10 pixels or less leave newMatrix
					// unchanged.
					float scale = newDist / oldDist;
					newMatrix.set(oldMatrix);
					newMatrix.postScale(scale, scale, midPointF.x, midPointF.y);
				}
			}
		    break;
		case MotionEvent.ACTION_UP:
			currentStatus = STATUS_INIT;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			currentStatus = STATUS_ZOOM;
			oldDist = distanceBetweenFingers(event);
			// When the fingers start 10 pixels or less apart, midPointF and oldMatrix keep their
			// earlier values and zooming works from those.
			if(oldDist > 10f) {
				// 以控件中心作为缩放中心
				midPointF = centerPointOfView(tmpImgView);
				oldMatrix.set(tmpImgView.getImageMatrix());
			}

			newMatrix.set(oldMatrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			currentStatus = STATUS_INIT;
			break;
		}
		if(v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			iv.setImageMatrix(newMatrix);
		}
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true; // indicate event was handled

	}
	
	/**
	  *计算两个手指间的距离
	 */
	private float distanceBetweenFingers(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only valid while two or more fingers are down, as on
		// ACTION_POINTER_DOWN and during STATUS_ZOOM.
		float disX = event.getX(0) - event.getX(1);
		float disY = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(disX * disX + disY * disY);
	}
	
	/**
	  *计算图片控件的中心点
	 */
	private PointF centerPointOfView(ImageView imgView) {
		// Centre in the parent's coordinates: the left and top position plus half the size, with
		// the halves rounded down by integer division.
		float centerX = imgView.getX() + imgView.getWidth()/2;
		float centerY = imgView.getY() + imgView.getHeight()/2;
		return new PointF(centerX , centerY);
	}
	
}
