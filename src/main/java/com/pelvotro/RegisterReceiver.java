/*
 * Turns an ACTION_REFRESH_PAGE broadcast into a start of NetWork that carries all the broadcast's
 * extras. NEW_TASK is needed to start an activity from a receiver's Context. CLEAR_TOP with
 * SINGLE_TOP sends the intent to an open main screen's onNewIntent instead of creating another
 * screen.
 */
package com.pelvotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击通知：打开主界面并带上消息的链接
 */
public class RegisterReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ACTION_REFRESH_PAGE".equals(intent.getAction())) {
			Intent main = new Intent(context, NetWork.class);
			main.putExtras(intent);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(main);
		}
	}
}
