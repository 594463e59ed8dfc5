/*
 * Overlays a chosen face-shape or eyebrow model image on the user's photo and submits the chosen
 * model's value. The photo lives at a path built from an image folder and the stored customeroid;
 * the navigation setting button takes a new photo there with the camera, and onActivityResult
 * reloads it. Flinging the model view steps through the current model array, keeping idx and value
 * in step, while the two chooser buttons switch model_type and reset both. Touches on the photo
 * pan and pinch-zoom it through a Matrix, once a long press without a drag has unlocked it.
 * confirm sends value under a key picked by model_type.
 */
package com.lannoza.bmy.app.activity.experience.beauty;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.utils.LangUtils;
import com.lannoza.bmy.base.library.utils.SharedPreferenceHelper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.beauty_main)
public class BeautyMainActivity extends
		BaseBmyFragmentActivity {
	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;

	@AfterViews
	public void afterviews() {
		navigation.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {
			
			@Override
			public void onTitleClick(View view) {
				
			}
			
			@Override
			public void onSettingCick(View view) {
				// The camera writes its full image to getPath(); if that returns null the File
				// constructor throws, the exception is caught and nothing is started.
				try {
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(getPath())));
					startActivityForResult(i, capture_image);
				} catch (Exception e) {

				}	
			}
			
			@Override
			public void onBackClick(View view) {
				finish();				
			}
		});
		
		// Sent back unchanged with every confirm.
		spaceoid = getIntent().getStringExtra("spaceoid");
		// The same idx indexes these drawables and the matching value arrays, so each pair of
		// arrays must list models in the same order.
		faces = getResources().obtainTypedArray(R.array.try_face_models);
		eyebrows = getResources().obtainTypedArray(R.array.try_eyebrow_models);
		File file = new File(getPath());
		// Only an existing photo is loaded and scaled; otherwise face and model keep what the
		// layout shows.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			face.setImageBitmap(bitmap);	
			model.setImageBitmap(BitmapFactory.decodeResource(getResources(), faces.getResourceId(0, -1)));
			dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Scales the photo uniformly to screen width: a 540 px wide bitmap on a 1080 px wide
			// screen gets factor 2.0 on both axes.
			matrix.postScale((float) dm.widthPixels / bitmap.getWidth(), (float) dm.widthPixels / bitmap.getWidth());
			face.setImageMatrix(matrix);
			}
		detector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Any fling reveals confirm. model_type 0 picks faces, anything else eyebrows; idx
				// steps or wraps, and value is read at the same index so confirm sends the model
				// now shown.
				confirm.setVisibility(View.VISIBLE);int length;
				String[] values;
				int resId;if ( model_type == 0) {
					length = faces.length();
					idx = returnIdx(velocityX, length);
					resId = faces.getResourceId(idx, -1);
					values = getResources().getStringArray(R.array.face_values);
				} else {
					length = eyebrows.length();
					idx = returnIdx(velocityX, length);
					resId = eyebrows.getResourceId(idx, -1);
					values = getResources().getStringArray(R.array.eyebrow_values);
				}
				
				value = values[idx];
				model.setImageResource(resId);
				return true;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
	}
	
	@Click(R.id.confirm)
	public void confirm(View confirm) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spaceoid", spaceoid);
		if (model_type == 0) {
			params.put("dictface", value);
		} else {
			params.put("dictbrow", value);
		}
		super.doRequest("http://api.example:8088/bmyweb/space_modFace.action", params,
				new TypeToken<BeanWrapper>() {
		}.getType(),
		submit_model);
	}
	/**
	 * Moves idx by one with wrap-around, forward for positive velocityX and back otherwise; with
	 * length 3, forward from 2 gives 0 and back from 0 gives 2. The field itself is updated as
	 * well as returned.
	 */
	private int returnIdx(float velocityX, int length) {
		if (velocityX > 0) {
			if (idx >= length - 1) {
				idx = 0;
			} else {
				idx++;
			}
		} else {
			if (idx <= 0) {
				idx = length - 1;
			} else {
				idx--;
			}
		}
		return idx;
	}
	
	
	/**
	 * All touches on the model view go to the detector; onDown returns true so the later fling
	 * events are delivered.
	 */
	@Touch(R.id.model)
	public boolean modelHandler(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	@Click(R.id.choose_eye_brow)
	public void eyeBrowChoosed(View eyebrow) {
		model_type = 1;
		// Reset so idx stays in range for the newly chosen array, and confirm sends the shown model.
		idx = 0;
		value = getResources().getStringArray(R.array.eyebrow_values)[0];
		model.setImageResource(eyebrows.getResourceId(0, -1));
	}
	
	@Click(R.id.choose_face_type)
	public void faceTypeChoosed(View face) {
		model_type = 0;
		idx = 0;
		value = getResources().getStringArray(R.array.face_values)[0];
		model.setImageResource(faces.getResourceId(0, -1));
	}
	
	/**
	 * savedMatrix holds the matrix at gesture start and each move rebuilds from it, so translation
	 * and scale are measured from the start rather than added per event. The matrix is applied
	 * after every event, whatever its action.
	 */
	@Touch(R.id.face)
	public boolean handler(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Starts from the view's current matrix so a new drag continues from where the photo
			// was left.
			matrix.set(face.getImageMatrix());
			savedMatrix.set(matrix);
			lastp.set(event.getX(), event.getY());
			lastts = System.currentTimeMillis();
			mode = DRAG;
			// moved records whether this touch moved the picture.
			moved= 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture; later moves change nothing until a
			// fresh ACTION_DOWN sets DRAG again.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			currts = System.currentTimeMillis();
			// A press held over 1500 ms with no drag toggles photoLocked. Moves change the picture
			// only while photoLocked is false. MATRIX scale type is needed for setImageMatrix to
			// apply.
			if (currts - lastts > 1500) {
			if (face.getScaleType() != ImageView.ScaleType.MATRIX) {
				face.setScaleType(ImageView.ScaleType.MATRIX);
			}
			if (moved == 0) {
				photoLocked = !photoLocked;
				if (!photoLocked) {
					showToast("现在你可以缩放或者移动图片了！^-^");
				}
			}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			olddist = spacing(event);
			// Zoom starts only when the fingers are over 10 px apart, keeping the later scale
			// division away from tiny distances.
			if (olddist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!photoLocked) {
				if(mode == ZOOM){
					float newDist = spacing(event);
		            if (newDist > 10f) {
		                matrix.set(savedMatrix);
		                // Current finger distance over the starting one, applied about the
		                // midpoint: fingers going from 100 px to 150 px apart give 1.5.
		                float scale = (newDist / olddist);
		                matrix.postScale(scale, scale, mid.x, mid.y);
		            }
				}
	            if(mode == DRAG){
	            	matrix.set(savedMatrix);
		            matrix.postTranslate(event.getX() - lastp.x, event.getY() - lastp.y);
		            moved = 1;
	            }
			}
			break;
		}
		face.setImageMatrix(matrix);
		return true;
	}
	/**
	 * Straight-line distance between the first two pointers; the callers run it only with two
	 * pointers down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	/**
	 * Averages the first two pointers and writes the result into point.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	private final int capture_image = 1001;
	private final int submit_model = 1002;
	private int model_type;
	private TypedArray faces;
	private TypedArray eyebrows;
	private int idx;

	private String path;

	private Bitmap bitmap;

	private DisplayMetrics dm;

	private GestureDetector detector;

	private String spaceoid;

	private String value;

	/**
	 * Only submit_model successes and all failures show the message; other successful types show
	 * nothing.
	 */
	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		BeanWrapper wrapper = (BeanWrapper) response;
		if (wrapper.isFlag()) {
			switch (type) {
			case submit_model:
				showToast(wrapper.getMsg());
				break;
			}

		} else {
			showToast(wrapper.getMsg());
		}
	}
	/**
	 * Builds the photo path as the image folder for bmy/try/ plus the stored customeroid and .png,
	 * creating the folder if it is missing. On failure it toasts the error and returns null.
	 */
	private String getPath() {
		String result = null;
		try {
			String path = "bmy/try/";
			path = LangUtils.getImagePath(getApplicationContext(), path);
			File file = new File(path);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					throw new Exception("文件夹建立出错");
				}
			}
			result = path
					+ SharedPreferenceHelper
							.getInstance(getApplicationContext()).getValue(
									"customeroid") + ".png";
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/**
	 * Reloads for any result of capture_image, cancellation included; cancelDisplayTask first
	 * stops a load still pending for face.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case capture_image:
			getImageLoader().cancelDisplayTask(face);
			getImageLoader().displayImage("file://" + getPath(), face);
			break;
		}
	}




	@ViewById(R.id.choose_eye_brow)
	protected TextView choose_eye_brow;
	@ViewById(R.id.choose_face_type)
	protected TextView choose_face_type;
	@ViewById(R.id.choice)
	protected ImageView choice;
	@ViewById(R.id.confirm)
	protected ImageView confirm;
	@ViewById(R.id.model)
	protected ImageView model;
	/**
	 * Starts true, so the photo cannot be moved until a long press unlocks it.
	 */
	private boolean photoLocked = true;
	private Matrix matrix = new Matrix();
	@ViewById(R.id.face)
	protected ImageView face;
	@ViewById(R.id.choice_bg)
	protected ImageView choice_bg;
	private Matrix savedMatrix = new Matrix();
	private long lastts;
    /**
     * One of NONE, DRAG or ZOOM, set by pointer down and up events and read in ACTION_MOVE.
     */
    private int mode = NONE;
    private float olddist;
    private long currts;
    private PointF lastp = new PointF();
    private PointF mid = new PointF();
    float minScaleR;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
	/**
	 * Reset at each ACTION_DOWN, set to 1 by a drag move, and read on ACTION_UP.
	 */
	private int moved = 0;
}
