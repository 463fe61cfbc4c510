/*
 * Main screen: a WebView showing the server's pages, whose scripts call back into the app through
 * the gd bridge. onCreate fills AppConfig with the server, push and home URLs, the device id and
 * the latest account, starts the order worker, then loads a URL carried by a notification intent
 * or else the home page. Background code reaches this screen through the static instance and its
 * handler, which shows toasts, logs out, loads pages and shows or hides a wait dialog. The back
 * key first uses a one-shot backurl from AppConfig.params, then the WebView history.
 */
package com.pelvotro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lovapp.mobilegd.R;
import com.pelvotro.db.AccountModel;
import com.pelvotro.db.AppManagerSqlDao;
import com.pelvotro.order.Bootstrap;
import com.pelvotro.service.GdService;
import com.pelvotro.utils.ApiClient;
import com.pelvotro.utils.AppUtil;
import com.pelvotro.utils.LogUtil;
import com.pelvotro.utils.PrefsStore;
import com.pelvotro.utils.PushManager;
import com.pelvotro.utils.WwJsService;

/**
 * 主界面：网页店铺，网页通过 gd 调用 WwJsService
 */
public class NetWork extends Activity {
	/**
	 * Set in onCreate. Bootstrap, WebViewToolbar and bridge check it for null before using it.
	 */
	public static NetWork instance;
	public static String scanUrl = "";
	/**
	 * True when the package checked in onCreate is installed.
	 */
	public static boolean canTalk;

	private WebView webview;
	private ProgressDialog progress;

	/**
	 * Runs on the main thread, so worker threads post here instead of touching the WebView or
	 * dialogs. The what codes work like this: 0 toasts obj, 6 logs out, 7 and 8 both load obj as a
	 * URL, 9 shows the wait dialog and 10 dismisses it. Other codes are ignored.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(NetWork.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				logout();
				break;
			case 7:
			case 8:
				loadMainUrl((String) msg.obj);
				break;
			case 9:
				// Keeps the dialog so that case 10 can dismiss it.
				progress = ProgressDialog.show(NetWork.this, null, "请稍候...");
				break;
			case 10:
				if (progress != null)
					progress.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppConfig.mainContext = this;
		// Keeps a serverUrl that was already set, so it can be assigned before the activity
		// starts. Otherwise it uses the resource string.
		if (AppConfig.serverUrl == null)
			AppConfig.serverUrl = getString(R.string.server_url);
		String purl = PrefsStore.readValue(this, AppConfig.gdConfigName, AppConfig.purlConfigName);
		AppConfig.pushUrl = PrefsStore.isNotEmpty(purl) ? purl : AppConfig.serverUrl + "push";
		AppConfig.homeUrl = AppConfig.serverUrl;
		try {
			// Reading the device id throws SecurityException without the phone-state permission.
			// In that case imei keeps its earlier value and startup continues.
			AppConfig.imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			LogUtil.logThrowable("imei", e);
		}
		canTalk = AppUtil.isInstalled(this, "com.taobao.wwseller");
		try {
			// Picks the account with the greatest lastlogintime, or null when the table is empty.
			AppConfig.currentAccount = AppManagerSqlDao.getInstance().getInfobySql("select * from AccountModel order by lastlogintime desc limit 1", null, AccountModel.class);
		} catch (Exception e) {
			LogUtil.logThrowable("account", e);
		}
		// Starts the order worker before the page loads. Repeated calls reuse the same thread.
		Bootstrap.start();
		setContentView(R.layout.main);
		webview = findViewById(R.id.webview);
		// bridge runs after instance is assigned, so the gd service gets this screen's handler.
		bridge(this, webview);
		String url = notifyUrl(getIntent());
		loadMainUrl(url != null ? url : AppConfig.homeUrl);
	}

	/**
	 * 开启网页的 JavaScript，并把 WwJsService 注册为 gd
	 */
	public static void bridge(Activity activity, WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webview.setWebViewClient(new WebViewClient());
		WwJsService service = new WwJsService(activity, webview);
		service.activity = activity;
		// Screens bridged before the main screen exists get no handler.
		if (instance != null)
			service.mHandler = instance.handler;
		webview.addJavascriptInterface(service, "gd");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Delivered when a notification brings the existing screen back. Without a URL extra, the
		// current page stays.
		String url = notifyUrl(intent);
		if (url != null)
			loadMainUrl(url);
	}

	/**
	 * 通知带来的链接：先 requestUrl，再 centerUrl
	 */
	private static String notifyUrl(Intent intent) {
		// Empty extras are skipped, so an empty requestUrl falls through to centerUrl. The result
		// is null when neither is set.
		for (String key : new String[] { AppConfig.requestUrlExtraKey, AppConfig.centerUrlExtraKey }) {
			String url = intent.getStringExtra(key);
			if (PrefsStore.isNotEmpty(url))
				return url;
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// remove makes backurl one-shot: the next back press goes through history again.
			String backurl = AppConfig.params.remove("backurl");
			if (backurl != null) {
				loadMainUrl(backurl);
				return true;
			}
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}
		}
		// Other keys, and back with no history, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public void loadMainUrl(String url) {
		webview.loadUrl(url);
	}

	public void clearCache() {
		webview.clearCache(true);
	}

	public void onTalkUnavailable() {
		Toast.makeText(this, "未安装旺信卖家版", Toast.LENGTH_SHORT).show();
	}

	public void updatePrice(String sellernick, String buyernick) {
		// Both nicks are URI-encoded, so nick "a b" becomes "a%20b".
		loadMainUrl(AppConfig.serverUrl + "price?sellernick=" + Uri.encode(sellernick) + "&buyernick=" + Uri.encode(buyernick));
	}

	public static void reportError(String key, String nick, String info) {
		// Posts the form fields key, nick and info to serverUrl + "report" on the calling thread.
		// The reply is ignored.
		ApiClient.post(AppConfig.serverUrl + "report", "key", key, "nick", nick, "info", info);
	}

	/**
	 * 注销当前帐号
	 */
	private void logout() {
		// Deletes the account's AppModel rows before the account row. It then clears the stored
		// login name, stops both push modes and GdService, and returns to the home page.
		AccountModel account = AppConfig.currentAccount;
		if (account != null) {
			AppManagerSqlDao.getInstance().updateInfo("delete from AppModel where accountid=?", new Object[] { account.getId() });
			AppManagerSqlDao.getInstance().updateInfo("delete from AccountModel where id=?", new Object[] { account.getId() });
		}
		AppConfig.currentAccount = null;
		PrefsStore.writeValue(this, AppConfig.gdConfigName, AppConfig.loginNameConfigName, "");
		PushManager.getInstance(this).stopPush();
		PushManager.getInstance(this).stopReleasePush();
		stopService(new Intent(this, GdService.class));
		loadMainUrl(AppConfig.homeUrl);
	}
}
