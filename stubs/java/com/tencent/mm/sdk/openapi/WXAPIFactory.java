// Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI that answers as if WeChat were
// not installed, and hands on a sign-in answer carried in an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			/**
			 * As the SDK reads the intent WeChat sends back: command type 1 is a sign-in answer whose
			 * code is under _wxapi_sendauth_resp_token.
			 */
			@Override
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra("_wxapi_command_type", 0) == 1) {
					SendAuth.Resp resp = new SendAuth.Resp();
					resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
					handler.onResp(resp);
				}
			}
		};
	}
}
