package com.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the payment SDK: no payment can be made here, so every order answers unpaid
 * (message what 0 with the result text) to the caller's handler.
 */
public class a_2 {
	public static void a(String subject, String body, String price, String outTradeNo, String notifyUrl, Handler handler, Activity activity) {
		handler.obtainMessage(0, "支付未完成：" + subject).sendToTarget();
	}
}
