/*
 * One GdServer is created per JVM and shared by all tests. Before each test, its request log is
 * cleared, the app's static state is reset, a device id is set, and the NetWork screen is built so
 * the gd bridge can be taken from its WebView. Helpers flush the main looper, poll for background
 * results, read recorded requests and notifications, run services by intent and tap notifications.
 */
package com.pelvotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.lovapp.mobilegd.R;
import com.lovapp.mobilegd.WebViewToolbar;
import com.pelvotro.config.ModeFlags;
import com.pelvotro.service.NotifyService;
import com.pelvotro.utils.PrefsStore;
import com.pelvotro.utils.WwJsService;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.push.PushClient;
import gdserver.GdServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend stand-in once and the app's main screen (NetWork) against it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so it outlives each test instance; it is created once and reused.
	 */
	static GdServer server;
	Application app;
	ActivityController<NetWork> main;
	WebView webview;
	WwJsService gd;

	@Before
	public void startApp() throws Exception {
		if (server == null)
			server = new GdServer(0, 0, "cntaobaoseller=secret");
		server.requests.clear();
		// Publishes the push port as a system property before the screen and any push code start.
		System.setProperty("push.port", String.valueOf(server.pushPort));
		AppConfig.serverUrl = "http://localhost:" + server.httpPort + "/";
		// Static state survives between tests in the same JVM, so each global the app keeps is
		// reset here, including a leftover backurl and push connection.
		AppConfig.params.clear();
		ModeFlags.serverMode = 0;
		NotifyService.instance = null;
		NetCheckReceiver.instance = null;
		WebViewToolbar.current = null;
		PushClient.stopPush();
		PushClient.reconnecting = false;
		app = RuntimeEnvironment.getApplication();
		// The granted permissions let NetWork read the device id 860001 set below, which the
		// session tests expect.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		// setup runs create, start and resume, so onCreate has already filled AppConfig and
		// bridged the WebView.
		main = Robolectric.buildActivity(NetWork.class).setup();
		webview = main.get().findViewById(R.id.webview);
		gd = (WwJsService) shadowOf(webview).getJavascriptInterface("gd");
	}

	String page() {
		// Loads posted through the handler only happen once the paused main looper runs.
		idle();
		return shadowOf(webview).getLastLoadedUrl();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds in all, flushing the main looper between
		// checks so posts from worker threads land. It then asserts the condition.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static long count(String path) {
		return server.requests.stream().filter(r -> path.equals(r.get("path"))).count();
	}

	static Map<String, String> request(String path) {
		// Returns the last matching request, or null when none was recorded.
		return server.requests.stream().filter(r -> path.equals(r.get("path"))).reduce((a, b) -> b).orElse(null);
	}

	void login(String nick) {
		PrefsStore.writeValue(app, AppConfig.gdConfigName, AppConfig.loginNameConfigName, nick);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Runs the service that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	<T extends Service> T run(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** Taps a notification: its broadcast reaches RegisterReceiver, whose intent reaches the open main screen. */
	void tap(Notification notification) throws Exception {
		// Sending the content intent broadcasts to RegisterReceiver. The activity it starts is
		// only recorded, so it is handed to the existing screen as a new intent.
		notification.contentIntent.send();
		idle();
		main.newIntent(shadowOf(app).getNextStartedActivity());
	}
}
