/*
 * Takes a head photo through a camera layout, saves it under a fixed name on external storage and
 * uploads it as a multipart POST in a background task. onCreate wires the views, reads the try
 * type from the intent, and sets the shared filePath and url fields that the confirm button later
 * hands to UploadTryImgTask. The shutter button reveals confirm and cancel, so a shot comes before
 * either; confirm saves and then uploads. A successful upload closes the screen, and the try type
 * read at start decides which folder value the upload sends.
 */
package com.lannoza.bmy.app.activity.customer.header;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridalia.tryin.library.plug.CameraRelativeLayout;
import com.pridalia.tryin.library.util.DisplayUtil;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class PhotoGraphActivity extends BaseBmyFragmentActivity implements View.OnClickListener{
	/**
	 * Read from the "tryType" intent extra in onCreate, keeping 0 when the extra is absent;
	 * doInBackground compares it with the TryHeaderManageActivity type constants to pick the
	 * folder part.
	 */
	private int tryType = 0;
	/** 照相的RelativeLayout */
	private CameraRelativeLayout cameraRlayout;

	/** 拍照按钮 */
	private ImageView photographBtn;

	/** 确定按钮 */
	private ImageView okBtn;

	/** 取消按钮 */
	private ImageView cancelBtn;

	private BmyNavigation photographNavigation;

	/** 要上传的图片路径 */
	private String filePath = null;

	/** 上传图片的地址 */
	private String url = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_graph_header);

		this.cameraRlayout = (CameraRelativeLayout) findViewById(R.id.camera_Rlayout);
		this.photographBtn = (ImageView) findViewById(R.id.photograph_btn);
		this.okBtn = (ImageView) findViewById(R.id.save_btn);
		this.cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
		photographNavigation = (BmyNavigation) findViewById(R.id.photograph_navigation);
		tryType = getIntent().getIntExtra("tryType", tryType);
		
		init();

		// 设置上传图片的路径
		filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/PlayCamera/mineHeader.jpg";
		// 设置上传图片的地址
		url = "https://203.0.113.10:8088/bmyweb/custimg_uploadTryimg.action";

		// 0: 小窗口相机, 1: 全屏相机
		if (this.cameraRlayout.getCameraShowType() == 0) {
			// 设置按钮事件
			this.photographBtn.setOnClickListener(this);
			this.okBtn.setOnClickListener(this);
			this.cancelBtn.setOnClickListener(this);
		} else if (this.cameraRlayout.getCameraShowType() == 1) {
			// In full-screen mode the shutter button is hidden and none of the three buttons gets
			// a click listener here.
			this.photographBtn.setVisibility(View.GONE);
		}
		photographNavigation.setOnNavigationClickListener(navigationClick );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拍照事件
		case R.id.photograph_btn:
			// Taking the picture is what makes confirm and cancel visible in this handler, so a
			// save follows a shot.
			this.cameraRlayout.doTakePicture();
			this.okBtn.setVisibility(View.VISIBLE);
			this.cancelBtn.setVisibility(View.VISIBLE);
			break;
		// 确定事件
		case R.id.save_btn:
			try {
				// The photo is saved under the same name that filePath ends with, scaled by the
				// screen width, so the upload reads the file just written; any exception here
				// skips the upload and is only logged.
				this.cameraRlayout.savePhoto("mineHeader.jpg",
						DisplayUtil.getScreenMetrics(this).x);
				// execute passes filePath and url through as params[0] and params[1] of
				// doInBackground.
				new UploadTryImgTask().execute(filePath, url);
			} catch (Exception e) {
				Log.e("unloadTryImg", e.getMessage());
			}
			break;
		// 取消事件
		case R.id.cancel_btn:
			// Cancel discards the shot and hides confirm and cancel again until the next picture.
			this.cameraRlayout.cancelPhoto();
			this.okBtn.setVisibility(View.GONE);
			this.cancelBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	public void init() {
		// Places the bundled glasses drawable on the camera layout, with an empty first argument,
		// and the same file name the save step uses.
		this.cameraRlayout.setGlassesPosition("", BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_glasses),
				"mineHeader.jpg");
	}
	/**
	 * 获取上传图片的类型
	 */
	public static String getMimeType(String filePath) throws IOException {
		// The type comes from the JDK file-name map, so it is chosen by the file name's extension,
		// not by the file's contents.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(filePath);

		return contentTypeFor;
	}
	/**
	 * 上传试戴头像，异步请求
	 * 
	 */
	class UploadTryImgTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Created with the activity as context in the constructor, shown non-cancelable before the
		 * upload and dismissed in onPostExecute on either outcome.
		 */
		private ProgressDialog mProgressDialog;

		public UploadTryImgTask() {
			mProgressDialog = new ProgressDialog(PhotoGraphActivity.this);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setProgress(0);
			mProgressDialog.setProgress(1);
			mProgressDialog.setMessage("正在上传请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success a toast is shown and the activity finishes; on failure the dialog is
			// dismissed and the activity stays open.
			if (result) {
				mProgressDialog.dismiss();
				Toast.makeText(PhotoGraphActivity.this, "上传成功！",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				mProgressDialog.dismiss();
				Toast.makeText(PhotoGraphActivity.this, "上传失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String filePath = params[0];
			String url = params[1];
			// Stays false unless a 200 response is parsed to true; any exception in the request or
			// in parsing also leaves it false.
			Boolean flag = false;

			PostMethod filePost = new PostMethod(url);
			try {
				File file = new File(filePath);
				FilePart fp = new FilePart("img", file);
				fp.setContentType(getMimeType(filePath));
				StringPart folderSp = null;
				// The folder value sent depends on tryType: the grid type sends try2d and the
				// screen type sends screen.
				if (TryHeaderManageActivity.TRY_TYPE_GRID == tryType) {
					folderSp = new StringPart("folder", "try2d");
				}
				if (TryHeaderManageActivity.TRY_TYPE_SCREEN == tryType) {
					folderSp = new StringPart("folder", "screen");
				}
				// The customer id is read through getValue with the key customeroid and cast to
				// String before being sent.
				StringPart custoidSp = new StringPart("custoid",
						(String) getValue("customeroid"));
				Part[] parts = { folderSp, custoidSp, fp };

				MultipartRequestEntity mre = new MultipartRequestEntity(parts,
						filePost.getParams());
				filePost.setRequestEntity(mre);
				HttpClient client = new HttpClient();
				// Only the connection timeout is set here, to 50000 ms.
				client.getHttpConnectionManager().getParams()
						.setConnectionTimeout(50000);
				int status = client.executeMethod(filePost);
				if (status != HttpStatus.SC_OK) {
					Log.e("Tag", "fail：" + status);
				} else if (status == HttpStatus.SC_OK) {
					String str = filePost.getResponseBodyAsString();
					// The result is read from fixed character positions: characters 12 to 17 are
					// trimmed, split on commas and the first token parsed, so a slice of "true,1"
					// gives true, any other text gives false, and a body shorter than 18
					// characters throws and is caught below.
					String subStr = str.substring(12, 18);
					flag = Boolean.valueOf(subStr.trim().split(",")[0]);
				}
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
			return flag;
		}
	}

	/** 标题栏接口事件 */
	BmyNavigation.onNavigationClickListener navigationClick = new BmyNavigation.onNavigationClickListener() {

		@Override
		public void onTitleClick(View v) {
		}

		@Override
		public void onSettingCick(View v) {
		}

		@Override
		public void onBackClick(View v) {
			// Back in the title bar closes the screen without uploading.
			finish();
		}
	};
}
