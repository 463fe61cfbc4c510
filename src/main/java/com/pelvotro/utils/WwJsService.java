/*
 * Bridges page script in the held WebView to native features: dialing, SMS, clipboard, launching
 * apps and activities, sharing, push and background-service control, and per-account session rows
 * in a local database. Answers go back by loading javascript: URLs that call fixed callback names,
 * with string arguments passed through jsString. Work for the main screen is sent as Message codes
 * to NetWork.instance.handler. Shared state lives in static AppConfig fields such as
 * currentAccount, homeUrl and params.
 */
package com.pelvotro.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.lovapp.mobilegd.WebViewToolbar;
import com.pelvotro.AppConfig;
import com.pelvotro.NetWork;
import com.pelvotro.config.ModeFlags;
import com.pelvotro.crypto.CipherUtil;
import com.pelvotro.db.AccountModel;
import com.pelvotro.db.AppManagerSqlDao;
import com.pelvotro.db.AppModel;
import com.pelvotro.order.Bootstrap;
import com.pelvotro.order.OrderTask;
import com.pelvotro.service.GdService;
import com.wxshare.WxShareHelper;
import com.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class WwJsService {

	private WebView		webview;
	/**
	 * mHandler and activity are public and left null by the constructor; callers assign them, and
	 * only alipay reads them.
	 */
	public Handler		mHandler;
	public Activity		activity;
	private Context mContext;

	public WwJsService(Context context, WebView webview) {
		this.mContext = context;
		this.webview = webview;
	}

	private static String jsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-' || c == '/' || c == ':' || c == '?' || c == '=' || c == '&') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public void alipay(String subject, String body, String price, String invocOut, String notify) {
		com.alipay.a_2.a(subject, body, price, invocOut, notify, mHandler, activity);
	}

	/**
	 * Only enqueues the task on the shared Bootstrap.orderQueue and returns; failures are printed,
	 * not reported to the page.
	 */
	public void autoOrder(String phone, String orderJson) {
		try {

			OrderTask task = new OrderTask();
			task.setOrderJson(orderJson);
			task.setPhone(phone);
			Bootstrap.orderQueue.offer(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
	 */
	public void callphone(String phone) {
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtil.error("GDERROR", "call==", e);
		}

	}

	/**
	 * Uses the older text ClipboardManager, which stores plain text only.
	 */
	public void copy(String text) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The id is only logged; the request reaches the NetWork handler as code 6 with no payload.
	 */
	public void delaccount(String id) {
		LogUtil.debug("注销帐号==>", "===>" + id);

		Message message = NetWork.instance.handler.obtainMessage();
		message.what = 6;
		NetWork.instance.handler.sendMessage(message);

	}

	public void delcache() {
		if (NetWork.instance != null)
			NetWork.instance.clearCache();
	}

	/**
	 * Seller nick, buyer nick, password and price URL must all be non-empty, or nothing happens;
	 * refurl may be empty. Both nicks get the same prefix, a token is fetched with the encrypted
	 * password, and the price URL is then called with that token. Both network calls run on the
	 * caller's thread.
	 */
	public void excuprice(String sellernick, String byternick, String password, String uppriceurl, String refurl) {
		try {
			boolean errorflag = false;
			String errorinfo;
			String nick = AppConfig.currentAccount != null ? AppConfig.currentAccount.getNickname() : "";

			if (sellernick != null && !sellernick.equals("") && byternick != null && !byternick.equals("") && password != null && !password.equals("") && uppriceurl != null && !uppriceurl.equals("")) {

				String encryptedPassword = CipherUtil.encrypt(password, "CHANGEME");
				sellernick = "cntaobao" + sellernick;
				byternick = "cntaobao" + byternick;
				LogUtil.debug("sellernick==>", "==>" + sellernick);
				LogUtil.debug("byuernick==>", "==>" + byternick);
				LogUtil.debug("uppriceurl==>", "==>" + uppriceurl);
				LogUtil.debug("refurl==>", "==>" + refurl);

				// Code 9 is sent before the network calls and code 10 after them, on every path
				// that reaches them.
				Message message = NetWork.instance.handler.obtainMessage();
				message.what = 9;
				NetWork.instance.handler.sendMessage(message);

				TokenResult tokenInfo = ApiClient.getInstance().getToken(sellernick, byternick, encryptedPassword);
				if (tokenInfo != null) {
					if (tokenInfo.getStatus() == 1) {
						String token = tokenInfo.getData().getToken();
						ApiResult excuResult = ApiClient.getInstance().updatePrice(uppriceurl, sellernick, byternick, token);
						if (excuResult != null) {

							// On success, code 8 carries refurl and code 0 carries a success toast
							// text.
							if (excuResult.getResult() != null && excuResult.getResult().equals("success")) {

								message = NetWork.instance.handler.obtainMessage();
								message.what = 8;
								message.obj = refurl;
								NetWork.instance.handler.sendMessage(message);

								message = NetWork.instance.handler.obtainMessage();
								message.what = 0;
								message.obj = "修改成功";
								NetWork.instance.handler.sendMessage(message);

							} else {
								// Each failure path reports a formatted message with the current
								// nickname, or an empty one when there is no account. A token
								// status other than 1, a null result, or a result other than
								// success all set errorflag.
								errorinfo = MessageUtil.format(excuResult.getMessage());

								NetWork.reportError(AppConfig.reportKey, nick, errorinfo);

								errorflag = true;
							}

						} else {
							errorinfo = MessageUtil.format("修改价格时网络超时");

							NetWork.reportError(AppConfig.reportKey, nick, errorinfo);

							errorflag = true;
						}

					} else {
						errorinfo = MessageUtil.format(tokenInfo.getMessage());

						NetWork.reportError(AppConfig.reportKey, nick, errorinfo);

						errorflag = true;
					}

				} else {
					errorinfo = MessageUtil.format("获取临时TOKEN 网络超时");

					NetWork.reportError(AppConfig.reportKey, nick, errorinfo);

					errorflag = true;
				}

				message = NetWork.instance.handler.obtainMessage();
				message.what = 10;
				NetWork.instance.handler.sendMessage(message);

				// Only one failure toast is sent, after code 10, whichever step failed.
				if (errorflag) {
					message = NetWork.instance.handler.obtainMessage();
					message.what = 0;
					message.obj = "修改失败，请重试";
					NetWork.instance.handler.sendMessage(message);
				}

			}
		} catch (Exception e) {
			LogUtil.error("GDERROR", "==>getautologin<==", e);
		}
	}

	/**
	 * Looks up the current account's row for projectid. It calls autocallback with the project id
	 * and url+"?auth="+sessionkey, so url x/y with key k gives x/y?auth=k. The second argument is
	 * empty when there is no account, no row, or the row lacks url or key. nick is only logged.
	 */
	public void getautologin(String nick, String projectid) {

		try {
			LogUtil.debug("getautologin===>", "getautologin===>nick:" + nick + "==>projectid:" + projectid);
			if (AppConfig.currentAccount != null) {

				String sql = "select * from AppModel where accountid=" + AppConfig.currentAccount.getId() + " and projectid=?";

				AppModel appModel = AppManagerSqlDao.getInstance().getInfobySql(sql, new String[] { projectid }, AppModel.class);

				if (appModel != null && appModel.getUrl() != null && appModel.getSessionkey() != null) {

					String dourl = appModel.getUrl() + "?auth=" + appModel.getSessionkey();
					if (webview != null)
						webview.loadUrl("javascript:autocallback('" + jsString(projectid) + "','" + jsString(dourl) + "')");

				} else {
					if (webview != null)
						webview.loadUrl("javascript:autocallback('" + jsString(projectid) + "','')");
				}

			} else {
				if (webview != null)
					webview.loadUrl("javascript:autocallback('" + jsString(projectid) + "','')");
			}
		} catch (Exception e) {
			LogUtil.error("GDERROR", "==>getautologin<==", e);
		}
	}

	public void getcansendfriends() {
		// The flag is the text true or false, which needs no escaping.
		String flag = String.valueOf(WxShareHelper.getInstance(mContext).canSendToFriends());

		if (webview != null)
			webview.loadUrl("javascript:getcansendfriendscallback('" + flag + "')");
	}

	public void getimei() {

		if (webview != null)
			webview.loadUrl("javascript:readimei('" + AppConfig.imei + "')");
	}

	/**
	 * Stores nick and session in the save_file preferences; nothing is sent back to the page.
	 */
	public void getsession(String nick, String seesoin) {
		LogUtil.debug("getsession", nick);

		PrefsStore.writeValue(mContext, "save_file", "nick", nick);
		PrefsStore.writeValue(mContext, "save_file", "session", seesoin);

	}

	public void getshockstatus(String temp) {
		String flag = PrefsStore.readValue(mContext, AppConfig.gdConfigName, AppConfig.shocksConfigName);

		// An unset or empty stored switch reads as ON.
		if (flag == null || flag.equals("")) {
			flag = "ON";

		}
		if (webview != null)
			webview.loadUrl("javascript:shockstatusback('" + jsString(flag) + "')");
	}

	public void getsoundstatus(String temp) {

		String flag = PrefsStore.readValue(mContext, AppConfig.gdConfigName, AppConfig.soundsConfigName);

		// Same default as the shock switch: unset or empty reads as ON.
		if (flag == null || flag.equals("")) {
			flag = "ON";

		}
		if (webview != null)
			webview.loadUrl("javascript:soundstatusback('" + jsString(flag) + "')");
	}

	public void getuser() {
		try {
			LogUtil.debug("getuser", "getuser===");
			String nick = "";
			// With no current account, the callback receives an empty nick.
			if (AppConfig.currentAccount != null) {
				nick = AppConfig.currentAccount.getNickname();
			}
			if (webview != null)
				webview.loadUrl("javascript:calluser('" + jsString(nick) + "')");
		} catch (Exception e) {
			LogUtil.error("GDERROR", "==>getuser<==", e);
		}
	}

	public void hasapp(String package_name) {
		boolean flag = AppUtil.isInstalled(mContext, package_name);
		LogUtil.debug("hasapp", flag);
		if (webview != null) {
			webview.loadUrl("javascript:gethasapp('" + flag + "')");
		}
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added here, so mContext has to be an Activity context for
	 * startActivity to succeed.
	 */
	public void intentToWeb(String url) {
		Uri uri = Uri.parse(url);
		Intent soIntent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(soIntent);

	}

	public void loadnewurl(String url) {
		LogUtil.debug("打开一个新网页 url", "===>" + url);
		// Code 7 with the URL as obj; the handler decides how it is opened.
		Message message = NetWork.instance.handler.obtainMessage();
		message.obj = url;
		message.what = 7;
		NetWork.instance.handler.sendMessage(message);

	}

	public void openWebViewToolbar(String edetailurl, String url) {

		// Starts from AppConfig.mainContext rather than mContext. Inside the msgBund bundle, url
		// holds edetailurl and hosturl holds url.
		Intent intent = new Intent(AppConfig.mainContext, WebViewToolbar.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", edetailurl);
		bundle.putString("hosturl", url);
		intent.putExtra("msgBund", bundle);
		AppConfig.mainContext.startActivity(intent);

	}

	public void openmain(String url, String ischage) {

		// A value of 1 closes the current toolbar screen and loads url in the main page, but only
		// when both NetWork.instance and WebViewToolbar.current exist. A value of 0 just closes
		// it, and any other value, or null, does nothing.
		if (ischage != null && ischage.equals("1")) {
			if (NetWork.instance != null && WebViewToolbar.current != null) {
				WebViewToolbar.current.finish();
				NetWork.instance.loadMainUrl(url);
			}
		} else if (ischage != null && ischage.equals("0")) {

			if (WebViewToolbar.current != null) {

				WebViewToolbar.current.finish();
			}
		}

	}

	/**
	 * An empty package name does nothing; an uninstalled package falls back to opening url when it
	 * is non-empty.
	 */
	public void openotherapp(String package_name, String className, String url) {

		if (package_name != null && !package_name.equals("")) {
			boolean isgdinstall = AppUtil.isInstalled(this.mContext, package_name);
			if (isgdinstall) {

				// className doubles as the action string, except for one known main class, which
				// is mapped to a fixed action.
				String action = className;
				if (className != null && className.equals("com.lovapp.mobilegd.Main")) {
					action = "android.intent.action.TOGD_ACTION";
				}
				try {
					Intent intent = new Intent();
					intent.setAction(action);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Throwable t) {
					// no activity answers the action; open the component directly
					ComponentName comp = new ComponentName(package_name, className);
					Intent intent = new Intent();
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}

			} else {

				if (PrefsStore.isNotEmpty(url)) {

					Uri uri = Uri.parse(url);
					Intent soIntent = new Intent(Intent.ACTION_VIEW, uri);
					soIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(soIntent);
				}

			}
		}

	}

	public void openscanning(String url) {
		try {
			LogUtil.debug("openscanning===>", "===>" + url);
			// The URL is left in the static NetWork.scanUrl before the scanner starts; CLEAR_TOP
			// removes activities stacked above an existing CaptureActivity.
			NetWork.scanUrl = url;

			Intent intent = new Intent(mContext, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

		} catch (Exception e) {
			LogUtil.error("GDERROR", "==>openscanning<==", e);
		}
	}

	public void sendplatform() {

		if (webview != null)
			webview.loadUrl("javascript:getplatform('android')");
	}

	/**
	 * Opens the SMS composer with address and body prefilled, with a null body sent as empty; the
	 * message is not sent.
	 */
	public void sendsim(String smsto, String body) {

		if (body == null) {
			body = "";
		}
		try {
			Uri uri = Uri.parse("smsto:" + smsto);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.putExtra("sms_body", body);
			it.setType("vnd.android-dir/mms-sms");
			it.putExtra("address", smsto);
			mContext.startActivity(it);
		} catch (Exception e) {
			LogUtil.error("GDERROR", "==>msg<==", e);
		}
	}

	public void setbackurl(String url) {

		// Null or empty URLs are ignored, so an earlier backurl stays in AppConfig.params.
		if (url != null && url.length() > 0) {

			AppConfig.params.put("backurl", url);

		}

	}

	/**
	 * Makes nick the current account, then stores the session for projectid and restarts
	 * background work. All database and service calls run on the caller's thread.
	 */
	public void setsession(String nick, String projectid, String deurl, String sessionkey, String defaulturl) {
		try {
			LogUtil.debug("setsession", "nick:" + nick + ",projectid:" + projectid + ",url:" + deurl + ",home:" + defaulturl);

			if (AppConfig.currentAccount != null) {

				// The same nickname only refreshes lastlogintime. A different one deletes the old
				// account's app rows, then its account row, and inserts a fresh account.
				if (AppConfig.currentAccount.getNickname().equals(nick)) {

					String sql1 = "update AccountModel set lastlogintime=? where id=?";
					Object[] args = new Object[] { System.currentTimeMillis(), AppConfig.currentAccount.getId() };

					AppManagerSqlDao.getInstance().updateInfo(sql1, args);

				} else {
					String delsql = "delete from AccountModel where id=" + AppConfig.currentAccount.getId();
					String appdelsql = "delete from AppModel where accountid=" + AppConfig.currentAccount.getId();

					AppManagerSqlDao.getInstance().delInfo(appdelsql);
					AppManagerSqlDao.getInstance().delInfo(delsql);

					AccountModel accountmodel = new AccountModel();
					accountmodel.setNickname(nick);
					accountmodel.setLastlogintime(System.currentTimeMillis());
					AppManagerSqlDao.getInstance().insertInfo("AccountModel", accountmodel);

					String sql = "select * from AccountModel where nickname=?";
					// The account is re-read by nickname so currentAccount carries the database id
					// that the AppModel query and insert below need.
					AppConfig.currentAccount = AppManagerSqlDao.getInstance().getInfobySql(sql, new String[] { nick }, AccountModel.class);
				}

			} else {
				AccountModel accountmodel = new AccountModel();
				accountmodel.setNickname(nick);
				accountmodel.setLastlogintime(System.currentTimeMillis());
				AppManagerSqlDao.getInstance().insertInfo("AccountModel", accountmodel);

				String sql = "select * from AccountModel where nickname=?";
				AppConfig.currentAccount = AppManagerSqlDao.getInstance().getInfobySql(sql, new String[] { nick }, AccountModel.class);
			}

			String sql = "select * from AppModel where accountid=" + AppConfig.currentAccount.getId() + " and projectid=?";

			AppModel appModel = AppManagerSqlDao.getInstance().getInfobySql(sql, new String[] { projectid }, AppModel.class);

			AppModel app1 = null;
			// An existing row for this account and project gets its sessionkey and url replaced;
			// otherwise a new row is inserted.
			if (appModel != null) {

				String sql2 = "update AppModel set sessionkey=?,url=? where id=?";
				Object[] args = new Object[] { sessionkey, deurl, appModel.getId() };
				AppManagerSqlDao.getInstance().updateInfo(sql2, args);

			} else {

				app1 = new AppModel();

				app1.setAccountid(AppConfig.currentAccount.getId());
				app1.setProjectid(projectid);
				app1.setSessionkey(sessionkey);
				app1.setUrl(deurl);
				AppManagerSqlDao.getInstance().insertInfo("AppModel", app1);

			}
			AppConfig.homeUrl = defaulturl;
			PrefsStore.writeValue(mContext, AppConfig.gdConfigName, AppConfig.loginNameConfigName, AppConfig.currentAccount.getNickname());

			// Mode 0 restarts the regular push channel and mode 1 the release one; any other mode
			// leaves push untouched.
			if (ModeFlags.serverMode == 0) {
				PushManager.getInstance(mContext).stopPush();
				PushManager.getInstance(mContext).startPush();
			} else if (ModeFlags.serverMode == 1) {
				PushManager.getInstance(mContext).stopReleasePush();
				PushManager.getInstance(mContext).startReleasePush();
			}
			Intent service = new Intent(mContext, GdService.class);
			// Stopping first makes startService create a fresh instance instead of only
			// redelivering a start to a running one.
			mContext.stopService(service);
			mContext.startService(service);

			// The sync task gets this bridge and runs on its own thread, so setsession returns
			// without waiting for it.
			new Thread(new SessionSyncTask(this)).start();

		} catch (Exception e) {
			LogUtil.error("GDERROR", "==>setsession<==", e);
		}

	}

	public void setshockswitch(String v0, String shockswitch) {

		if (shockswitch != null) {

			PrefsStore.writeValue(mContext, AppConfig.gdConfigName, AppConfig.shocksConfigName, shockswitch);

		}

	}

	public void setsoundswitch(String v0, String soundswitch) {

		if (soundswitch != null) {

			PrefsStore.writeValue(mContext, AppConfig.gdConfigName, AppConfig.soundsConfigName, soundswitch);

		}

	}

	public void startpaush() {

		// Always restarts the regular push channel, whatever ModeFlags.serverMode says.
		PushManager.getInstance(mContext).stopPush();
		PushManager.getInstance(mContext).startPush();

	}

	public void stoppush() {

		PushManager.getInstance(mContext).stopPush();

	}

	public void totalk(String mine, String other) {
		try {
			LogUtil.debug("WwJsService=>", mine + "," + other);
			// When talking is disabled, NetWork.instance.onTalkUnavailable handles it. With no
			// other party, a fixed action opens the chat app. Otherwise both nicks get the same
			// prefix as in excuprice and are passed as from and to extras to a named activity in
			// the external package.
			if (NetWork.canTalk) {
				if (other == null || "".equals(other)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.SELLERWW_TALKING");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					Map<String, String> bundleMap = new HashMap<String, String>();
					bundleMap.put("from", "cntaobao" + mine);
					bundleMap.put("to", "cntaobao" + other);
					ExternalLauncher.launch(mContext, "com.taobao.wwseller", "com.taobao.wwseller.talking.activity.TalkingHelp", bundleMap);
				}
			} else {
				NetWork.instance.onTalkUnavailable();
			}
		} catch (Exception e) {
			LogUtil.error("GDERROR", "totalk==", e);
		}
	}

	public void toweb(String url) {
		intentToWeb(url);
	}

	public void updateprice(String sellernick, String byternick) {

		if (NetWork.instance != null) {

			// Does nothing when NetWork.instance is null.
			NetWork.instance.updatePrice(sellernick, byternick);

		}

	}

	public void wxapisendurl(String titlte , String info , String url , String imgurl,String issendtofriends) {

		LogUtil.debug("wxapisendurl", "titlte " + titlte);
		LogUtil.debug("wxapisendurl", "info " + info);
		LogUtil.debug("wxapisendurl", "imgurlx " + imgurl);
		LogUtil.debug("wxapisendurl", "issendtofriends " + issendtofriends);
		LogUtil.debug("wxapisendurl", "url " + url);
		
		boolean sendtofriends = false;
		// Only the exact text true selects sending to friends; anything else, including null,
		// shares the default way.
		if (PrefsStore.isNotEmpty(issendtofriends) && issendtofriends.equals("true")) {
			sendtofriends = true;
		}
		
		// The helper's boolean result is passed unescaped to wxapisendurlcallback as true or
		// false.
		boolean sendreflag = WxShareHelper.getInstance(mContext).sendUrl(titlte, info, url, imgurl, sendtofriends);
		LogUtil.debug("wxapisendurl", "sendreflag " + sendreflag);
		if (webview != null)
			webview.loadUrl("javascript:wxapisendurlcallback('" + sendreflag + "')");
	}

}
