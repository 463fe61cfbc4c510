/*
 * Drives the gd bridge the way page scripts do. It checks the results on the WebView, the server's
 * recorded requests, preferences, started and stopped services, toasts and dialogs. The tests
 * cover login through setsession, per-project session lookup through getautologin, logout through
 * delaccount, the price-change flow and page session storage.
 */
package com.pelvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelvotro.service.GdService;
import com.pelvotro.service.PushService;
import com.pelvotro.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	/**
	 * Counts /session posts before the call because the sync runs on another thread. It then waits
	 * until exactly one more has arrived and the page has called calluser with the nick.
	 */
	private void session(String nick, String projectid, String url, String sessionkey) throws InterruptedException {
		long synced = count("/session");
		gd.setsession(nick, projectid, url, sessionkey, "http://home/");
		await(() -> count("/session") == synced + 1 && ("javascript:calluser('" + nick + "')").equals(page()));
	}

	/**
	 * Returns whatever the bridge loaded into the WebView once queued main-thread work has run.
	 */
	private String autologin(String projectid) {
		gd.getautologin("", projectid);
		return page();
	}

	@Test
	public void setsessionLogsInAndKeepsTheProjectSessions() throws Exception {
		// Before any login, getuser reports an empty nick and getautologin an empty url.
		gd.getuser();
		assertEquals("javascript:calluser('')", page());
		assertEquals("javascript:autocallback('p1','')", autologin("p1"));
		session("seller", "p1", "http://p1/", "k1");
		assertEquals("seller", request("/session").get("nick"));
		assertEquals("860001", request("/session").get("imei"));
		assertEquals("seller", PrefsStore.readValue(app, AppConfig.gdConfigName, AppConfig.loginNameConfigName));
		assertEquals("http://home/", AppConfig.homeUrl);
		// With serverMode set to 0, the polling PushService is expected first, then GdService.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("javascript:autocallback('p1','http://p1/?auth=k1')", autologin("p1"));
		// A second setsession for the same nick and project replaces the url and key.
		session("seller", "p1", "http://p1b/", "k2");
		assertEquals("javascript:autocallback('p1','http://p1b/?auth=k2')", autologin("p1"));
		assertEquals("javascript:autocallback('p2','')", autologin("p2"));
		// Logging in as another nick makes p1 unknown again, so sessions are looked up per current
		// account.
		session("other", "p2", "http://p2/", "k3");
		assertEquals("javascript:autocallback('p1','')", autologin("p1"));
		assertEquals("javascript:autocallback('p2','http://p2/?auth=k3')", autologin("p2"));
	}

	@Test
	public void delaccountLogsOut() throws Exception {
		session("seller", "p1", "http://p1/", "k1");
		// Clears the services recorded during login so the stopped-service check sees only
		// delaccount's.
		shadowOf(app).clearStartedServices();
		gd.delaccount("1");
		assertEquals("http://home/", page());
		assertNull(AppConfig.currentAccount);
		assertEquals("", PrefsStore.readValue(app, AppConfig.gdConfigName, AppConfig.loginNameConfigName));
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// A fresh login after logout must not bring back the deleted p1 session.
		session("seller", "p2", "http://p2/", "k2");
		assertEquals("javascript:autocallback('p1','')", autologin("p1"));
	}

	@Test
	public void priceChange() throws Exception {
		session("seller", "p1", "http://p1/", "k1");
		gd.updateprice("seller", "buyer");
		// updateprice loads the price page on the main WebView with both nicks in the query.
		assertEquals(AppConfig.serverUrl + "price?sellernick=seller&buyernick=buyer", page());
		// The first password matches the server's configuration, so the update succeeds: it loads
		// the refresh url, toasts success and leaves the wait dialog dismissed.
		gd.excuprice("seller", "buyer", "secret", AppConfig.serverUrl + "updateprice", "http://refresh/");
		assertEquals("http://refresh/", page());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A wrong password keeps the previous page, toasts failure and posts a time-stamped report
		// under the seller nick.
		gd.excuprice("seller", "buyer", "wrong", AppConfig.serverUrl + "updateprice", "http://refresh2/");
		assertEquals("http://refresh/", page());
		assertEquals("修改失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(request("/report").get("info").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 密码错误"));
		assertEquals("seller", request("/report").get("nick"));
		// This third call must not add a /token request, so the count stays at the two from the
		// earlier calls.
		gd.excuprice("seller", "buyer", "", AppConfig.serverUrl + "updateprice", "http://refresh3/");
		assertEquals(2, count("/token"));
	}

	@Test
	public void getsessionRemembersThePageSession() {
		// getsession stores the page session and nick in the save_file preferences.
		gd.getsession("nick1", "session1");
		assertEquals("session1", app.getSharedPreferences("save_file", Context.MODE_PRIVATE).getString("session", null));
		assertEquals("nick1", app.getSharedPreferences("save_file", Context.MODE_PRIVATE).getString("nick", null));
	}
}
