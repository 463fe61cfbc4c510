/*
 * Reacts to connectivity broadcasts. Once the active network is connected and NotifyService holds
 * a login name, it stops the push client and logs in again with that name, so the push session is
 * rebuilt on the new connection.
 */
package com.pelvotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvotro.service.NotifyService;
import com.pelvotro.utils.PrefsStore;

import app.push.PushClient;

/**
 * 网络恢复后重新登录推送
 */
public class NetCheckReceiver extends BroadcastReceiver {
	public static NetCheckReceiver instance;

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected() && PrefsStore.isNotEmpty(NotifyService.loginName)) {
			PushClient.stopPush();
			PushClient.login(NotifyService.loginName);
		}
	}
}
