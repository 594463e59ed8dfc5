/*
 * Shows the customer's try-on images in a grid, reloading them from the server on every resume,
 * and lets the user add or delete them. getTryImgList sends the list request with the current
 * tryType as request code. onResponse uses that code to tell list replies from delete replies,
 * rebuilding the adapter for lists and reloading after a successful delete. Tapping a cell opens
 * DoThingToTryImgDialog positioned over that cell, and its callback sends the delete request with
 * the file name tagged on the cell's image. The settings button opens AddPhotoWayDialog, and a
 * gallery pick returning with request code 2003 is downsampled, saved as mineHeader.jpg and handed
 * to PhotoActivity.
 */
package com.lannoza.bmy.app.activity.customer.header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridalia.tryin.library.util.DisplayUtil;
import com.pridalia.tryin.library.util.FileUtil;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TryHeaderManageActivity extends BaseBmyFragmentActivity{
	
	/** 试戴类型 */
	private int tryType = TRY_TYPE_GRID;
	/**
	 * These values double as request codes in onResponse and are also read by PhotoGraphActivity
	 * to pick the upload folder.
	 */
	public final static int TRY_TYPE_GRID = 0x00;
	public final static int TRY_TYPE_SCREEN = 0x01;

	private List<Bitmap> tryList;

	private TryHeaderListViewAdapter tryAdapter;
	private GridView tryListV;
	private BmyNavigation mainNavigation;

	public static final String queryUrl = "http://203.0.113.10:8088/bmyweb/custimg_getTryimg.action";
	public static final String deleteUrl = "http://203.0.113.10:8088/bmyweb/custimg_rmTryimg.action";
	/**
	 * Request codes for image operations; they differ from the try types 0 and 1, so onResponse
	 * can tell a delete reply from a list reply.
	 */
	public static final int DO_IMG_TYPE_DELETE = 10;
	public static final int DO_IMG_TYPE_SET_DEFAULT = 11;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_header_manage);
		tryListV = (GridView) findViewById(R.id.show_try_image_ListV);
		mainNavigation = (BmyNavigation) findViewById(R.id.main_navigation);

		tryList = new ArrayList<Bitmap>();

		mainNavigation .setOnNavigationClickListener(navigationClick);
		
		tryListV .setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// view is the grid cell, whose tag is the adapter's ViewHolder; the delete
				// callback relies on that.
				useDialog(view,position);
			}
		});
	}

	/** 返回界面时刷新试戴头像列表 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the grid after returning from another screen, such as the
		// PhotoActivity started below.
		getTryImgList();
	}

	/** 处理从相册选择图片后的返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen width is the target size for both dimensions when downsampling.
		int widthX = DisplayUtil.getScreenMetrics(this).x;
		// 2003: 从相册添加试戴头像
		if (requestCode == 2003) {
			if (Activity.RESULT_OK == resultCode) {
				String path = null;
				try {
					Uri originalUri = data.getData(); //// 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					android.database.Cursor cursor = this.managedQuery(
							originalUri, proj, null, null, null);
					// 获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					path = cursor.getString(column_index);

					// 如果没有这一步，使用BitmapFactory.decodeFile的时候会导致OOM
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, newOpts);
					newOpts.inJustDecodeBounds = false;
					// The decode above read only the bounds, and these ratios pick the sample
					// size. For example, a 4000x3000 image on a 1080 px screen gives resizeX =
					// ceil(3.70) = 4 and resizeY = ceil(2.78) = 3. Both exceed 1, so inSampleSize
					// is 4 and the decode is about 1000x750.
					int resizeX = (int) Math
							.ceil((float) newOpts.outWidth / widthX);
					int resizeY = (int) Math
							.ceil((float) newOpts.outHeight / widthX);
					// Sampling applies only when both ratios exceed 1; an image no wider or no
					// taller than the screen width is decoded at full size.
					if (resizeX > 1 && resizeY > 1) {
						newOpts.inSampleSize = resizeY > resizeX ? resizeY
								: resizeX;
					}
					////// 获取图片
					FileUtil.saveBitmap(BitmapFactory.decodeFile(path, newOpts),
							"mineHeader.jpg");

					Intent photoActivity = new Intent(
							TryHeaderManageActivity.this, PhotoActivity.class);
					this.startActivity(photoActivity);
				} catch (Exception e) {
					// Any failure in the query, decode or save is only logged, and PhotoActivity
					// is not started.
					Log.e("MainActivity_result", e.getMessage());
				}
			}
		}
	}
	
	/** 获取试戴头像列表 */
	public void getTryImgList() {
		Map<String, String> params = new HashMap<String, String>();
		if (TRY_TYPE_GRID == tryType) {
			params.put("folder", "try2d");
		}
		if (TRY_TYPE_SCREEN == tryType) {
			params.put("folder", "screen");
		}
		params.put("custoid", (String) getValue("customeroid"));
		Type type = new TypeToken<BeanWrapper<List<String>>>() {
		}.getType();
		// tryType is passed as the request code so that onResponse can route the reply.
		doRequest(queryUrl, params, type, tryType);
	}
	
	@Override
	public void onResponse(Object response, int requestCode) {
		super.onResponse(response, requestCode);
		BeanWrapper<List<String>> beanWrapper = (BeanWrapper<List<String>>) (response);
		 Boolean flag = beanWrapper.isFlag();
		 List<String> imgPathList = beanWrapper.getData();
		// Only grid-type list replies rebuild the adapter, and each reply sets a new adapter in
		// place of the old one.
		if (requestCode == TRY_TYPE_GRID) {
			tryAdapter = new TryHeaderListViewAdapter(this, imgPathList, getImageLoader());
			tryListV.setAdapter(tryAdapter);
		}
		if (DO_IMG_TYPE_DELETE == requestCode) {
			if (flag) {
				showToast("删除成功！");
				// A successful delete triggers a fresh list request, whose reply rebuilds the
				// grid.
				getTryImgList();
			} else {
				showToast("删除失败！");
			}
		} 
	}

	/** 标题栏接口事件 */
	BmyNavigation.onNavigationClickListener navigationClick = new BmyNavigation.onNavigationClickListener() {
		@Override
		public void onTitleClick(View v) {
		}

		@Override
		public void onSettingCick(View v) {
			// Passes the current tryType so the dialog knows which kind of try-on image is being
			// added.
			AddPhotoWayDialog addPhotoDialog = new AddPhotoWayDialog(
					TryHeaderManageActivity.this, "添加试戴头像", tryType);
			addPhotoDialog.show();
		}

		@Override
		public void onBackClick(View v) {
			finish();
		}
	};
	
	private void useDialog(View v, int index) {
		ViewGroup popView = null;
		LayoutInflater mInflater = LayoutInflater.from(this);
		popView = (ViewGroup) mInflater.inflate(R.layout.do_thing_to_try_img_dialog, null);
		ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popView.setLayoutParams(wlp);
		// 创建操作试戴图片的对话框
		Dialog dialog = new DoThingToTryImgDialog(this,index,tryType,v,doThingToTryImgDialogListener);
		// 获得dialog的window窗口;
		Window window = dialog.getWindow();
		// 设置window的属性;
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width =ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height =ViewGroup.LayoutParams.WRAP_CONTENT;
		// Window features must be requested before content is set, so this call precedes
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(popView);
		int[] xyInt = calcPopupXY(popView,v);
		// LEFT|TOP gravity makes wl.x and wl.y offsets from the screen's top-left corner, matching
		// the absolute coordinates from calcPopupXY.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		wl.x=xyInt[0];
		wl.y=xyInt[1];
		dialog.show();
	}
	private int[] calcPopupXY(View view,View anchor) {
		// 计算view的宽高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the unattached popup view measure to its natural size, which is
		// needed before it is shown.
		view.measure(w, h);
		// 计算View 的xy(左上角)
		int popupWidth = view.getMeasuredWidth();// view的宽
		int popupHeight = view.getMeasuredHeight();// view的高
		// 得到该view的矩形
		Rect rect = getViewAbsoluteLocation(anchor);
		// Centers the popup horizontally on the anchor, then shifts it 40 px left; vertically it
		// starts a third of its height above the anchor's top, plus 10. For example, an anchor
		// with left 100, right 400 and top 500 and a 200x90 popup give x = 250 - 100 - 40 = 110
		// and y = 500 - 30 + 10 = 480.
		int x = (rect.left+(rect.right-rect.left)/2) - popupWidth / 2 - 40;
		int y = rect.top - popupHeight / 3 + 10;
		return new int[] { x, y };
	}
	/**
	 * 获得View在屏幕上的绝对位置
	 *
	 * @param view
	 * @return
	 */
	public static Rect getViewAbsoluteLocation(View view) {
		// A null view yields an all-zero rectangle, so the popup is then placed relative to the
		// screen origin.
		if (view == null)
			return new Rect();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Uses the measured size rather than the laid-out size, so the anchor must already have
		// been measured.
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		Rect rect = new Rect();
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
		return rect;
	}
	DoThingToTryImgDialog.OnDoThingToTryImgDialogListener doThingToTryImgDialogListener = new DoThingToTryImgDialog.OnDoThingToTryImgDialogListener() {

		@Override
		public void back(int clickBtnType,int position,View view) {
			TryHeaderListViewAdapter.ViewHolder holder = (TryHeaderListViewAdapter.ViewHolder) view.getTag();
			// The file name was set as the image's tag by the adapter once its load completed.
			String imgUrl= (String) holder.image1.getTag();
			Map<String, String> params = new HashMap<String, String>();
			// The folder is fixed to "try2d" whatever tryType is.
			params.put("folder", "try2d");
			params.put("custoid", (String) getValue("customeroid"));
			params.put("filename", imgUrl);

			Type type;
			// Only DO_IMG_TYPE_DELETE sends a request; other button types do nothing here.
			if (DO_IMG_TYPE_DELETE == clickBtnType) {
				type = new TypeToken<BeanWrapper<List<String>>>() {
				}.getType();
				doRequest(deleteUrl, params, type, DO_IMG_TYPE_DELETE);
			}
		}
	};
}
