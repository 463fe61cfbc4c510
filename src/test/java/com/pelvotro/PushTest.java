/*
 * Exercises push delivery end to end against the test server in several paths. Polling runs
 * through PushService, and the long connection through NotifyService and PushClient.
 * SysTemCallService sends the heartbeat, a connectivity broadcast triggers reconnection, gd stores
 * the sound and vibrate settings, and GdService posts the foreground notification. Tests share
 * server, login() and notifications() from AppTest, and several set static state directly:
 * ModeFlags.serverMode, PushClient.reconnecting and AppConfig.currentAccount. await() covers work
 * done on background threads, and fixed sleeps appear only where a test checks that something did
 * not happen.
 */
package com.pelvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelvotro.config.ModeFlags;
import com.pelvotro.db.AccountModel;
import com.pelvotro.service.GdService;
import com.pelvotro.service.NotifyService;
import com.pelvotro.service.PushService;
import com.pelvotro.service.SysTemCallService;
import com.pelvotro.utils.PrefsStore;
import com.pelvotro.utils.PushManager;

import app.push.PushClient;
import app.push.client.core.protocol.packet.NotificationMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends AppTest {
	/**
	 * Waits until exactly count notifications exist and returns the last of them, so callers pass
	 * the running total rather than a delta.
	 */
	private Notification awaitNotification(int count) throws InterruptedException {
		await(() -> notifications().size() == count);
		return notifications().get(count - 1);
	}

	@Test
	public void pollingShowsTheQueuedMessageAndFollowsItsPushUrl() throws Exception {
		login("poll");
		// The message is queued before polling starts, so the first poll fetches it. The last
		// argument becomes the URL for the next poll.
		server.notify("poll", "新订单", "有人下单", "http://order/1", AppConfig.serverUrl + "push/next");
		// startPush only records a start of PushService, and Robolectric does not run services by
		// itself, so run() executes that intent.
		PushManager.getInstance(app).startPush();
		run(shadowOf(app).getNextStartedService());
		Notification notification = awaitNotification(1);
		assertEquals("新订单", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("有人下单", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The poll carries the login name base64-encoded inside its content field, and the server
		// decodes it into the loginname field read here.
		assertEquals("poll", request("/push").get("loginname"));
		// The pushUrl from the answer is stored in preferences; the /push/next request awaited
		// below shows the next poll uses it.
		assertEquals(AppConfig.serverUrl + "push/next", PrefsStore.readValue(app, AppConfig.gdConfigName, AppConfig.purlConfigName));
		tap(notification);
		assertEquals("http://order/1", page());
		// The second poll hits push/next and finds the queue empty (count 0). An absence cannot be
		// awaited, so the sleep gives a wrong second notification time to appear.
		run(new Intent(app, PushService.class));
		await(() -> request("/push/next") != null);
		Thread.sleep(300);
		assertEquals(1, notifications().size());
	}

	@Test
	public void longConnectionDeliversUntilTheServiceStops() throws Exception {
		// With serverMode 1, startReleasePush is expected to start NotifyService. The controller
		// is built from that intent so the service can be destroyed at the end.
		ModeFlags.serverMode = 1;
		login("live");
		PushManager.getInstance(app).startReleasePush();
		ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The message is sent only once the login is online, because the server writes to a push
		// connection only then; sent earlier, it would only be queued for polling.
		await(() -> server.online("live"));
		server.notify("live", "t", "来消息了", "http://chat/1", null);
		Notification notification = awaitNotification(1);
		assertEquals("来消息了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		tap(notification);
		assertEquals("http://chat/1", page());
		// Destroying the service must close its socket, and the server drops the login when its
		// read loop ends.
		service.destroy();
		await(() -> !server.online("live"));
	}

	@Test
	public void noLoginNameNoConnectionUntilStartedAgain() throws Exception {
		// Without a stored login name, the service starts and stops without connecting. The sleep
		// gives a stray connection time to show, after which no LOGIN line may have been recorded.
		Robolectric.buildService(NotifyService.class).create().startCommand(0, 1).destroy();
		Thread.sleep(300);
		assertEquals(0, count("LOGIN"));
		login("later");
		// After login(), a fresh start of the service does connect.
		run(new Intent(app, NotifyService.class));
		await(() -> server.online("later"));
	}

	@Test
	public void heartbeatUnlessReconnecting() throws Exception {
		login("beat");
		run(new Intent(app, NotifyService.class));
		await(() -> server.online("beat"));
		// One run of SysTemCallService on a live connection sends exactly one PING.
		run(new Intent(app, SysTemCallService.class));
		await(() -> count("PING") == 1);
		// reconnecting is the static that PushClient.login sets until its connect succeeds. While
		// it is true, the heartbeat is skipped.
		PushClient.reconnecting = true;
		run(new Intent(app, SysTemCallService.class));
		Thread.sleep(300);
		assertEquals(1, count("PING"));
	}

	@Test
	public void networkBackLogsInAgain() throws Exception {
		login("net");
		run(new Intent(app, NotifyService.class));
		await(() -> server.online("net"));
		// stopPush closes the socket on the client's worker thread, and the server removes the
		// login once its read ends.
		PushClient.stopPush();
		await(() -> !server.online("net"));
		// A CONNECTIVITY_ACTION broadcast alone must bring the login back online.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> server.online("net"));
	}

	@Test
	public void soundAndVibrateFollowThePageSettings() throws Exception {
		// Before any switch is set, the status reads ON.
		gd.getsoundstatus("");
		assertEquals("javascript:soundstatusback('ON')", page());
		gd.setsoundswitch("", "OFF");
		gd.setshockswitch("", "OFF");
		gd.getsoundstatus("");
		assertEquals("javascript:soundstatusback('OFF')", page());
		gd.getshockstatus("");
		assertEquals("javascript:shockstatusback('OFF')", page());
		// A notification shown with vibrate OFF must have the DEFAULT_VIBRATE bit clear in its
		// defaults mask. The sound switch is checked through its stored preference value.
		NotifyService service = run(new Intent(app, NotifyService.class));
		service.showNotification(new NotificationMessage("静音", "http://quiet/"));
		assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_VIBRATE);
		assertEquals("OFF", PrefsStore.readValue(app, AppConfig.gdConfigName, AppConfig.soundsConfigName));
	}

	@Test
	public void guardNotificationForTheCurrentAccount() throws Exception {
		// With no current account, GdService posts no foreground notification.
		assertNull(shadowOf((GdService) run(new Intent(app, GdService.class))).getLastForegroundNotification());
		AppConfig.currentAccount = new AccountModel();
		AppConfig.currentAccount.setNickname("guard");
		Notification notification = shadowOf((GdService) run(new Intent(app, GdService.class))).getLastForegroundNotification();
		assertEquals("guard", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed by a swipe, and tapping
		// it opens NetWork.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(NetWork.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bridgeStartsAndStopsPolling() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// startpaush both starts PushService and schedules one alarm. stoppush must cancel that
		// alarm and stop the service.
		gd.startpaush();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		gd.stoppush();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertFalse(shadowOf(app).getNextStoppedService() == null);
	}
}
