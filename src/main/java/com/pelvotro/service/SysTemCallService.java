/*
 * On each start request, puts an empty PacketBody on the push client's TaskQueue, unless
 * PushClient.reconnecting is set, in which case it returns without queuing. The flag check and the
 * enqueue run inside a block synchronized on PushClient.reconnecting. A static counter records how
 * many starts have happened, for logging.
 */
package com.pelvotro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.push.PushClient;
import app.push.client.core.protocol.packet.PacketBody;
import app.push.client.core.task.TaskQueue;
import com.pelvotro.utils.LogUtil;

public class SysTemCallService extends Service {
	/**
	 * Static, so the count persists across service re-creation within the same process.
	 */
	private static int callCount = 0;
	private SysTemCallBinder binder = new SysTemCallBinder(this);

	public SysTemCallService() {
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
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.log("SysTemCallService+>", "run");

		super.onStart(intent, startId);
		try {
			LogUtil.log("SysTemCallService", "callsystem" + callCount);
			callCount++;
			synchronized (PushClient.reconnecting) {
				// Returning inside the synchronized block ends onStart without queuing anything.
				if (PushClient.reconnecting) {
					LogUtil.log("relogin=>", "reutrn");
					return;
				} else {
					PacketBody pbsys = new PacketBody();
					TaskQueue.put(pbsys);
				}

			}
		} catch (Throwable e) {
			// Failures from TaskQueue.put or the flag check are only logged.
			LogUtil.logThrowable("ALiSysTemCallServiceErroronStart", e);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
