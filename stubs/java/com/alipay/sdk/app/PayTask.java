// Stand-in for Alipay's PayTask: there is no Alipay here, so every payment answers "cancelled"
// (6001); only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
