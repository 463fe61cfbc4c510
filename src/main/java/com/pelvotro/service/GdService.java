/*
 * Keeps the app in the foreground while an account is signed in. Each start request with a current
 * account builds an ongoing notification titled with that account's nickname and calls
 * startForeground with it. Tapping the notification opens the NetWork activity. Binding returns a
 * GdServiceBinder that holds this service. With no account, a start does nothing beyond logging.
 */
package com.pelvotro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lovapp.mobilegd.R;
import com.pelvotro.AppConfig;
import com.pelvotro.NetWork;
import com.pelvotro.utils.LogUtil;

/**
 * 守护服务
 */
public class GdService extends Service {
	/**
	 * Looked up on the first start that has an account, then reused on later starts.
	 */
	private NotificationManager notificationManager; // 状态栏系统消息管理器
	private Context context;
	/**
	 * Created with the service itself, so a bound client gets a handle to this exact instance.
	 */
	private GdServiceBinder binder = new GdServiceBinder(this);

	int counter = 0;
	boolean running = true;

	public GdService() {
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
		// Marks the service as stopped once the system destroys it.
		running = false;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.log("SeserviceStart", "ScheduledFuture");
		// Refreshed on every start and used for the manager lookup and the PendingIntent below.
		context = this.getApplicationContext();
		try {
			// Without a signed-in account no notification is posted and the service is not
			// promoted to foreground.
			if (AppConfig.currentAccount != null) {
				String myShopName = AppConfig.currentAccount.getNickname();
				if (notificationManager == null) {
					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				Notification notification = new Notification(
						R.drawable.zzgd_icon, myShopName,
						System.currentTimeMillis());
				// NO_CLEAR together with ONGOING_EVENT keeps the notification from being swiped
				// away or removed by clear-all.
				notification.flags = Notification.FLAG_NO_CLEAR
						| Notification.FLAG_ONGOING_EVENT;
				// 点击消息打开的activity
				Intent notificationintent = new Intent(context, NetWork.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing NetWork activity to the front
				// instead of stacking a new copy.
				notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The notification id doubles as the request code, and FLAG_CANCEL_CURRENT
				// replaces any earlier PendingIntent with that code on each start.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, AppConfig.gdNotificationId,
						notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.contentIntent = contentIntent;
				notification.extras.putCharSequence(Notification.EXTRA_TITLE, myShopName);
				notification.extras.putCharSequence(Notification.EXTRA_TEXT, "打开掌中管店");
				// The fixed id means a repeated start updates one notification instead of adding
				// another.
				startForeground(AppConfig.gdNotificationId, notification);
			}
		} catch (Throwable e) {
			// Any failure while building or posting is logged and swallowed, so a start never
			// throws.
			LogUtil.logThrowable("ALiServiceonStartError=>", e);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
