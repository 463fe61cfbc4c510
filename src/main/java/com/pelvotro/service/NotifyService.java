/*
 * Runs a push-client session for the saved login name and turns pushed NotificationMessages into
 * status-bar notifications. On the first start it records itself in the static instance and reads
 * the login name from preferences. When that name is non-empty, it sets the shared listener,
 * restarts the push client with that name and registers a fresh NetCheckReceiver for connectivity
 * changes. The listener then calls showNotification through the static instance, so onStart must
 * have run first. onDestroy undoes this setup and clears instance, so the next start repeats it.
 */
package com.pelvotro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;

import com.lovapp.mobilegd.R;
import com.pelvotro.AppConfig;
import com.pelvotro.NetCheckReceiver;
import com.pelvotro.RegisterReceiver;
import com.pelvotro.ResultCallback;
import com.pelvotro.utils.LogUtil;
import com.pelvotro.utils.PrefsStore;
import com.pelvotro.utils.SoundUtil;
import app.push.PushClient;
import app.push.client.core.protocol.packet.NotificationMessage;

import java.util.Random;

/**
 * 通知服务
 */
public class NotifyService extends Service {
	public static int notifyCount = 0;
	public static String loginName = "";
	/**
	 * Set by the first onStart and cleared in onDestroy. It is static so NotifyListener can reach
	 * the running service.
	 */
	public static NotifyService instance = null;
	/**
	 * A single shared listener, handed to PushClient.setCallback on each login.
	 */
	public static ResultCallback listener = new NotifyListener();

	private NotifyBinder binder = new NotifyBinder(this);

	/**
	 * Null until onStart runs. showNotification dereferences it, so it must not be called before
	 * then.
	 */
	private Context context = null;

	/**
	 * 显示通知
	 * 
	 * @param message
	 */
	public final void showNotification(NotificationMessage message) {
		// A null message is silently ignored.
		if (message != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 状态栏系统消息管理器
			Notification notification = new Notification(R.drawable.zzgd_icon,
					message.getContent(), System.currentTimeMillis());
			// 获取声音和震动选项
			String sounds = PrefsStore.readValue(context, AppConfig.gdConfigName,
					AppConfig.soundsConfigName);
			// A missing or empty setting defaults to ON, so sound and vibration stay enabled until
			// a value is stored.
			if (sounds == null || sounds.equals(""))
				sounds = "ON";
			String shocks = PrefsStore.readValue(context, AppConfig.gdConfigName,
					AppConfig.shocksConfigName);
			if (shocks == null || shocks.equals(""))
				shocks = "ON";

			// 指定消息通知时所显示的消息被点击过后，自动消失其通知图标
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Lights are always requested. Vibration is added only for the exact value "ON", so
			// any other stored value, such as "OFF", turns it off.
			notification.defaults |= Notification.DEFAULT_LIGHTS; // 闪光灯
			LogUtil.log("shocks==>", "===>" + shocks);
			// 如果需要接收震动
			if (shocks.equals("ON")) {
				notification.defaults |= Notification.DEFAULT_VIBRATE; // 震动
			}
			// 点击消息发送的广播
			Intent notificationintent = new Intent(context,
					RegisterReceiver.class);
			Bundle bundle = new Bundle();
			// On tap, the message URL reaches RegisterReceiver as an extra on an
			// ACTION_REFRESH_PAGE broadcast.
			bundle.putString(AppConfig.centerUrlExtraKey, message.getUrl());
			notificationintent.putExtras(bundle);
			notificationintent.setAction("ACTION_REFRESH_PAGE");
			// The random value in 0 to 99999 serves as both request code and notification id, so
			// each message gets its own entry. Two messages that draw the same number replace one
			// another.
			int num = new Random().nextInt(100000); // 得到一个随机数
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					num, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, "您掌中管店有消息");
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, message.getContent());
			/*
			 * 如果需要接收声音
			 */
			LogUtil.log("sounds==>", "===>" + sounds);
			if (sounds.equals("ON")) {
				// The sound is played directly by SoundUtil rather than through notification
				// defaults, so it starts before the notification is posted.
				SoundUtil.playSound(context);
			}
			notificationManager.notify(num, notification);
		}
	}

	public NotifyService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("NotifyService==>", "==onDestroy==");
		// The receiver and push client are torn down only when a receiver exists, and onStart
		// registers one only for a non-empty login name.
		if (NetCheckReceiver.instance != null) {
			try {
				// Unregister failures are logged so that the remaining teardown still runs.
				NotifyService.this.unregisterReceiver(NetCheckReceiver.instance);
			} catch (Throwable e) {
				LogUtil.logThrowable("doLoginerror", e);
			}
			NetCheckReceiver.instance = null;
			PushClient.stopPush(); // 停止推送
		}
		NotifyService.instance = null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			LogUtil.log("NotifyService===>", "mNotifyService" + instance);
			// Later starts do nothing while an instance exists, so the login name is read once per
			// service lifetime.
			if (instance == null) {
				instance = this;
				context = this.getApplicationContext();

				loginName = PrefsStore.readValue(context,
						AppConfig.gdConfigName, AppConfig.loginNameConfigName);
				// With no saved login name, no push session or receiver is set up, but instance
				// stays assigned.
				if (loginName != null && (!loginName.equals(""))) {
					PushClient.setCallback(listener);
					LogUtil.log("开启推送服务===>", "loginname===>" + loginName);
					// Stopping before login closes any previous session before logging in with the
					// name just read.
					PushClient.stopPush(); // 停止推送
					PushClient.login(loginName);

					// A receiver left over from an earlier run is unregistered first, so only one
					// NetCheckReceiver listens at a time.
					if (NetCheckReceiver.instance != null) {
						try {
							NotifyService.this
									.unregisterReceiver(NetCheckReceiver.instance);
						} catch (Throwable e) {
							LogUtil.logThrowable("doLoginerror", e);
						}
						NetCheckReceiver.instance = null;
					}
					NetCheckReceiver.instance = new NetCheckReceiver();
					IntentFilter mIntentFilter = new IntentFilter();
					mIntentFilter
							.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					// The receiver is kept in NetCheckReceiver.instance so onDestroy can
					// unregister it.
					registerReceiver(NetCheckReceiver.instance, mIntentFilter);
				}
			}
		} catch (Throwable e) {
			// Setup failures are only logged. Because instance may already be set, a later start
			// will not retry the setup.
			LogUtil.logThrowable("xxxx", e);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
