/*
 * Pays for an order through Alipay. afterViews sends the order oid from the Intent, with the
 * customer oid, to the server's pay action. On success, onResponse hands the returned string to
 * Alipay's PayTask on a new thread, because pay blocks until the payment ends, and posts the raw
 * result to the handler as SDK_PAY_FLAG. The same handler also receives show/hide messages from
 * the WebView client, told apart by their what value. The client also closes the screen when a
 * loaded URL holds a success or error marker.
 */
package com.lannoza.bmy.app.activity.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.bean.BeanWrapper;
import com.lannoza.bmy.base.library.view.BmyNavigation;
import com.lannoza.bmy.library.activity.BaseBmyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.order_pay)
public class PayActivity extends BaseBmyFragmentActivity {
	@ViewById(R.id.pay_browser)
	protected WebView pay;
	@ViewById(R.id.navigation)
	protected BmyNavigation navigation;
	private Dialog dialog;
	private BmyWebViewClient client = new BmyWebViewClient();

	private class BmyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// run() is called directly, so the message is queued at once on the calling thread.
			// Its what stays 0, which sends it to the dialog branch of the handler.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Bundle data = new Bundle();
					data.putBoolean("show", true);
					Message msg = new Message();
					msg.setData(data);
					handler.sendMessage(msg);
				}
			};
			runnable.run();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Bundle data = new Bundle();
					data.putBoolean("show", false);
					Message msg = new Message();
					msg.setData(data);
					handler.sendMessage(msg);
				}
			};
			runnable.run();
			// The marker is checked only after the page finishes loading, and either marker closes
			// the activity after a toast.
			if (url.indexOf("bmy_pay_success") > -1) {
				showToast("恭喜，支付成功");
				finish();
			} else if (url.indexOf("bmy_pay_error") > -1) {
				showToast("哎呀，支付失败了");
				finish();
			}
		}
	}

	@AfterViews
	public void afterViews() {
		navigation
				.setOnNavigationClickListener(new BmyNavigation.onNavigationClickListener() {

					@Override
					public void onSettingCick(View view) {
					}

					@Override
					public void onTitleClick(View view) {
					}

					@Override
					public void onBackClick(View view) {
						finish();
					}
				});
		String oid = getIntent().getStringExtra("oid");
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "O00203");
		// The single order oid goes in orderoids.
		params.put("orderoids", oid);
		params.put("custoid", (String) getValue("customeroid"));
		// The request is tagged 1, but onResponse does not check the tag and treats every reply as
		// this one.
		super.doRequest("https://api.server.example:8088/bmyweb/looeyepay_pay.action", params,
				new TypeToken<BeanWrapper<String>>() {
				}.getType(), 1);
	}

	@Override
	public void onResponse(Object response, int type) {
		super.onResponse(response, type);
		@SuppressWarnings("unchecked")
		final BeanWrapper<String> wrapper = (BeanWrapper<String>) response;
		// If the server refuses to build the payment string, a toast is shown and the screen
		// closes without calling Alipay.
		if (wrapper.isFlag()) {
			// 创建线程进行调用
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(PayActivity.this);
					String result = alipay.pay(wrapper.getData().toString());
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else {
			showToast("支付失败请稍后重试");
			finish();
		}
	}

	/**
	 * Pay results use what 1; show/hide messages leave what at 0, so they fall into the else
	 * branch of handleMessage.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// PayResult splits Alipay's raw result string into the result text and the status
				// code compared below.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast
								.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						// 其他值就判断为支付失败
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else {
				// Messages that are not pay results carry the "show" boolean set by
				// BmyWebViewClient.
				boolean isShow = msg.getData().getBoolean("show");
				if (isShow) {
					dialog.show();
				} else {
					dialog.cancel();
				}
			}
		};
	};
}
