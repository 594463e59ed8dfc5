/*
 * A dialog offering two ways to get a photo: the camera, which opens PhotoGraphActivity with the
 * tryType extra, or the system image picker, started with request code 2003. The dialog closes
 * after either choice, including when the camera activity fails to start.
 */
package com.lannoza.bmy.app.activity.customer.header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lannoza.bmy.app.activity.R;

 public class AddPhotoWayDialog extends Dialog {

	private Context context;
	private String titleName;
	/**
	 * Passed unchanged to PhotoGraphActivity under the extra key "tryType".
	 */
	private int tryType;

	Button photographBtn;
	Button albumBtn;

	public AddPhotoWayDialog(Context context, String titleName, int tryType) {
		super(context);
		this.context = context;
		this.titleName = titleName;
		this.tryType = tryType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_way_local_dialog);
		setTitle(titleName);

		photographBtn = (Button) findViewById(R.id.photograph_btn);
		albumBtn = (Button) findViewById(R.id.album_btn);

		photographBtn.setOnClickListener(clickListener);
		albumBtn.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.photograph_btn:
				try {
					Intent photographActivity = new Intent(context,
							PhotoGraphActivity.class);
					photographActivity.putExtra("tryType", tryType);
					context.startActivity(photographActivity);
					dismiss();
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
					Toast.makeText(context, "获取相机失败！", Toast.LENGTH_SHORT)
							.show();
					dismiss();
				}

				break;
			case R.id.album_btn:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				((Activity) context).startActivityForResult(intent, 2003);
				dismiss();
				break;

			default:
				break;
			}
		}
	};

}
