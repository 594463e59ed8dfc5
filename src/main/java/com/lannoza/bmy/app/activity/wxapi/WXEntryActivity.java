/*
 * Receives WeChat SDK callbacks. It builds the API with the app id and hands the launch intent, or
 * any later one from onNewIntent, to handleIntent, which calls back onReq or onResp. Each callback
 * forwards its object to the WxManager singleton and finishes at once, so this activity never
 * stays on screen.
 */
package com.lannoza.bmy.app.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lannoza.bmy.base.library.utils.WxManager;

/**
 * 微信回调，结果交给 WxManager 分发
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return the newest callback rather than the
		// one that first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		WxManager.getInstance().dispatchRequest(req);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		WxManager.getInstance().dispatchResponse(resp);
		finish();
	}
}
