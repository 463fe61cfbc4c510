/*
 * Turns either push mode on or off. Each mode is a service started now plus a repeating wake-up
 * alarm that starts a service every minute. Polling runs and re-arms PushService, while the
 * long-connection mode runs NotifyService and the alarm fires SysTemCallService. Stop cancels the
 * alarm before stopping the service, so the alarm cannot start it again afterwards.
 */
package com.pelvotro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelvotro.service.NotifyService;
import com.pelvotro.service.PushService;
import com.pelvotro.service.SysTemCallService;

/**
 * 开启和停止推送：轮询（PushService）或长连接（NotifyService 加心跳）
 */
public class PushManager {
	/**
	 * One minute. The first alarm fires one interval after start.
	 */
	private static final long INTERVAL = 60 * 1000;
	private final Context context;

	private PushManager(Context context) {
		this.context = context;
	}

	public static PushManager getInstance(Context context) {
		// Each call makes a new instance over the application Context, so no Activity is held.
		return new PushManager(context.getApplicationContext());
	}

	public void startPush() {
		start(PushService.class, PushService.class);
	}

	public void stopPush() {
		stop(PushService.class, PushService.class);
	}

	public void startReleasePush() {
		start(NotifyService.class, SysTemCallService.class);
	}

	public void stopReleasePush() {
		stop(NotifyService.class, SysTemCallService.class);
	}

	private void start(Class<?> service, Class<?> alarmed) {
		context.startService(new Intent(context, service));
		alarms().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, alarm(alarmed));
	}

	private void stop(Class<?> service, Class<?> alarmed) {
		alarms().cancel(alarm(alarmed));
		context.stopService(new Intent(context, service));
	}

	private AlarmManager alarms() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent alarm(Class<?> service) {
		// Request code 0 and an intent that is equal by component let stop rebuild the same
		// PendingIntent that start registered, which is what makes cancel match.
		return PendingIntent.getService(context, 0, new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
