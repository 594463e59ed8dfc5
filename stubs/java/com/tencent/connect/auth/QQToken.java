// Stand-in for the QQ SDK's QQToken: the session's token; nothing reads it here, so it keeps nothing.
package com.tencent.connect.auth;

public class QQToken {

	public void setAccessToken(String accessToken, String expiresIn) {
	}

	public void setOpenId(String openId) {
	}
}
