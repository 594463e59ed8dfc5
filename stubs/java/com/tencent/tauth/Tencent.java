// Stand-in for the QQ SDK's Tencent: there is no QQ app here, so the session is never valid and a
// login answers the listener with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken token = new QQToken();

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ不可用", "手机上没有QQ"));
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return null;
	}

	public void logout(Context context) {
	}

	/**
	 * No QQ login screen is ever started, so there is no result to hand on.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}
