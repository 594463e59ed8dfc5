// Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI that answers as if WeChat were
// not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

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
			 * No WeChat app starts this app, so no intent carries a request or an answer.
			 */
			@Override
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
			}
		};
	}
}
