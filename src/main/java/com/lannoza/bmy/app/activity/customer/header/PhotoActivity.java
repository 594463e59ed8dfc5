/*
 * Camera screen that takes a head photo with a glasses overlay and uploads it. The navigation
 * setting button first saves the picture and sets filePath and url, then starts UploadTryImgTask
 * with them. The task posts a multipart form in the background and shows a blocking progress
 * dialog until it finishes. The result is read from a fixed slice of the response text, and the
 * screen closes only on success.
 */
package com.lannoza.bmy.app.activity.customer.header;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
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

public class PhotoActivity extends BaseBmyFragmentActivity {
	
	private CameraRelativeLayout cameraRlayout;
	private BmyNavigation  photoNavigation;
	/**
	 * Picks the folder form field in the upload; it starts at 0.
	 */
	private int tryType=0;
	private String url=null;;
	public static final String DATABASE="databese";
	private String filePath=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_header);
		
		cameraRlayout=(CameraRelativeLayout) findViewById(R.id.camera_Rlayout);
		photoNavigation=(BmyNavigation)findViewById(R.id.photo_navigation);
		init();
		photoNavigation.setOnNavigationClickListener(navigationClick);
	}

	public void init() {
		
		// Sets the overlay bitmap and the file name that saveTryImgToFile also uses.
		cameraRlayout.setGlassesPosition("",
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_glasses),"mineHeader.jpg" );
	}
	
	BmyNavigation.onNavigationClickListener navigationClick=new BmyNavigation.onNavigationClickListener() {
		
		@Override
		public void onTitleClick(View v) {
			
		}
		
		@Override
		public void onSettingCick(View v) {
			// This must run before the task starts, because it sets the filePath and url fields,
			// which are null until then.
			saveTryImgToFile();
			new UploadTryImgTask().execute(filePath,url);
			
		}
		
		@Override
		public void onBackClick(View v) {
			finish();
		}
	};

	public void saveTryImgToFile() {
		Point point = DisplayUtil.getScreenMetrics(PhotoActivity.this);
		// The photo is scaled to the screen width in pixels from DisplayUtil.
		cameraRlayout.savePhoto("mineHeader.jpg", point.x);

		// The upload reads the file from this path under external storage.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/PlayCamera/mineHeader.jpg";
		url = "https://203.0.113.10:8088/bmyweb/custimg_uploadTryimg.action";
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
	}

	class UploadTryImgTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog mProgressDialog = new ProgressDialog(
				PhotoActivity.this);

		@Override
		protected void onPreExecute() {
			mProgressDialog.setProgress(0);
			mProgressDialog.setProgress(1);
			mProgressDialog.setMessage("正在上传请稍候...");
			// Not cancelable, so the user waits for onPostExecute.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mProgressDialog.dismiss();
				Toast.makeText(PhotoActivity.this, "上传成功！", Toast.LENGTH_SHORT)
						.show();
				// The camera screen closes only after a successful upload; on failure the user
				// stays on it.
				finish();
			} else {
				mProgressDialog.dismiss();
				Toast.makeText(PhotoActivity.this, "上传失败！", Toast.LENGTH_SHORT)
						.show();

			}

		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(String... params) {
			String filePath = params[0];
			String uploadUrl = params[1];
			StringPart folderSp = null;
			StringPart custoidSp = null;
			Part[] parts = null;
			HttpClient client = new HttpClient();
			Boolean flag = false;
			PostMethod filePost = new PostMethod(uploadUrl);
			File file;
			try {
				file = new File(filePath);
				FilePart fp = new FilePart("img", file);
				fp.setContentType(PhotoActivity.getMimeType(filePath));

				// If tryType matches neither constant, folderSp stays null when it is put into
				// parts.
				if (tryType == TryHeaderManageActivity.TRY_TYPE_GRID) {
					folderSp = new StringPart("folder", "try2d");
				}
				if (TryHeaderManageActivity.TRY_TYPE_SCREEN == tryType) {
					folderSp = new StringPart("folder", "screen");
				}

				// The customer id comes from the base class value store under "customeroid".
				custoidSp = new StringPart("custoid", (String) PhotoActivity.this.getValue("customeroid"));
				parts = new Part[] { folderSp, custoidSp, fp };

				MultipartRequestEntity mre = new MultipartRequestEntity(parts,
						filePost.getParams());
				filePost.setRequestEntity(mre);
				client.getHttpConnectionManager().getParams()
						.setConnectionTimeout(50000);// 设置连接时间
				int status = client.executeMethod(filePost);
				// A status other than 200 is only logged, and flag stays false.
				if (status != HttpStatus.SC_OK) {
					Log.e("Tag", "fail：" + status);
					
				} else if (status == HttpStatus.SC_OK) {
					String str = filePost.getResponseBodyAsString();
					// Takes characters 12 to 17 of the body, trims them and keeps the text before
					// the first comma. If those six characters are "false," the result is false,
					// and only text equal to "true" ignoring case gives true. A body shorter than
					// 18 characters throws, the exception is caught below, and the task returns
					// false.
					String subStr = str.substring(12, 18);
					flag =Boolean.valueOf(subStr.trim().split(",")[0]);
				}
			} catch (Exception e) {
				// Any failure while building or sending the request leaves flag false.
				Log.e("Exception", e.getMessage());
			}
			return flag;
		}
	}

	/**
	 * 得到系统文件格式类型
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static String getMimeType(String url) throws IOException {
		// Uses the JDK file-name map, so the type is guessed from the file name's extension and is
		// null when the extension is not in the map.
		FileNameMap fnm = URLConnection.getFileNameMap();
		String type = fnm.getContentTypeFor(url);
		return type;
	}

}
