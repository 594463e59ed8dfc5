/*
 * Shows the landing layout and registers the app with the WeChat API. After a 5-second delay it
 * opens ExpMainActivity_ and finishes itself, so back does not return here.
 */
package com.lannoza.bmy.app.activity.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.landing_page)
public class SplashScreenActivity extends BaseFragmentActivity {
	private final String TAG = "SplashScreenActivity";
	private IWXAPI api;

	@AfterViews
	public void afterViews() {
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);

		api.registerApp(
				"YOUR_WECHAT_APP_ID");
		/*
		 * 延迟5秒，再跳转
		 */
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	protected void onDestroy() {
		// Left before the 5 seconds ran out (back pressed): the main screen is not opened.
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Any message opens the next screen, but only what 0 is ever posted, and onDestroy removes
	 * that message if the user left first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ExpMainActivity_.class);
			startActivity(intent);
			SplashScreenActivity.this.finish();
			super.handleMessage(msg);
		};
	};

}
