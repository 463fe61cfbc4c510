/*
 * Polls a server for a pending reminder on each start and shows it as a notification. onStart
 * saves the application context and runs a PushRunnable on a new thread. That thread calls
 * fetchMessage, which posts the encoded login name to AppConfig.pushUrl through postRequest.
 * fetchMessage then copies the known fields of the JSON reply into a PushPayloadBuilder and parses
 * the builder's JSON into a PushMessage, which showNotification posts with sound and vibration
 * taken from preferences. loginName and AppConfig.pushUrl are static state that PushRunnable
 * refreshes around each fetch.
 */
package com.pelvotro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lovapp.mobilegd.R;
import com.pelvotro.AppConfig;
import com.pelvotro.RegisterReceiver;
import com.pelvotro.b.PushMessage;
import com.pelvotro.b.PushPayloadBuilder;
import com.pelvotro.b.PushRequest;
import com.pelvotro.utils.JsonCodec;
import com.pelvotro.utils.LogUtil;
import com.pelvotro.utils.MessageUtil;
import com.pelvotro.utils.PrefsStore;
import com.pelvotro.utils.SoundUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒守护服务
 */
public class PushService extends Service {
	/**
	 * Incremented on each start and included in the start log.
	 */
	public static int pushCount = 0;
	/**
	 * Read by fetchMessage. PushRunnable overwrites it from preferences before every fetch.
	 */
	public static String loginName = "";
	PushBinder binder = new PushBinder(this);

	/**
	 * Set in onStart before the worker thread starts, so the runnable and showNotification can use
	 * it.
	 */
	Context context = null;

	/**
	 * Returns null when there is no login name, when the request fails, or when the rebuilt
	 * payload is empty. Malformed JSON in the reply surfaces as JSONException.
	 */
	public static PushMessage fetchMessage() throws JSONException {
		if (loginName == null)
			return null;
		PushRequest request = new PushRequest();
		// The request body is a one-key JSON object holding the login name, encoded by MessageUtil
		// before being set as the PushRequest content.
		String orginData = new JSONObject().put("loginname", loginName).toString();
		LogUtil.log("notify===>", "===>" + orginData);
		request.setContent(MessageUtil.encode(orginData));
		// postRequest returns null on any network or I/O error, and the fetch then ends with null.
		String responseString = postRequest(AppConfig.pushUrl, request);
		LogUtil.log("push 求请返回的数据====>", "===>" + responseString);
		if (responseString == null) {
			return null;
		} else {
			PushPayloadBuilder payloadBuilder = new PushPayloadBuilder();
			JSONObject jsonObject = new JSONObject(responseString);
			String resultFlag = null;
			// Every field is optional. An absent key leaves null, except the exception info, which
			// defaults to an empty string and is read from the key resultExceptionfInfo.
			if (jsonObject.has("resultFlag"))
				resultFlag = jsonObject.getString("resultFlag");
			String resultExceptionInfo = "";
			if (jsonObject.has("resultExceptionfInfo"))
				resultExceptionInfo = jsonObject
						.getString("resultExceptionfInfo");
			String key = null;
			if (jsonObject.has("key"))
				key = jsonObject.getString("key");
			String dateType = null;
			if (jsonObject.has("dateType"))
				dateType = jsonObject.getString("dateType");
			String bussinessData = null;
			if (jsonObject.has("bussinessData"))
				bussinessData = jsonObject.getString("bussinessData");
			String sessionid = null;
			if (jsonObject.has("sessionid"))
				sessionid = jsonObject.getString("sessionid");
			String clientid = null;
			if (jsonObject.has("clientid"))
				clientid = jsonObject.getString("clientid");
			String sesprivate = null;
			if (jsonObject.has("sesprivate"))
				sesprivate = jsonObject.getString("sesprivate");
			String cmd = null;
			if (jsonObject.has("cmd"))
				cmd = jsonObject.getString("cmd");
			String ext = null;
			if (jsonObject.has("ext"))
				ext = jsonObject.getString("ext");
			String sns = null;
			if (jsonObject.has("sns"))
				sns = jsonObject.getString("sns");
			String ad = null;
			if (jsonObject.has("ad"))
				ad = jsonObject.getString("ad");
			LogUtil.log("ad=================>", ad + "xxoo");
			String notify = null;
			if (jsonObject.has("notify"))
				notify = jsonObject.getString("notify");
			// sesprivate is set only when non-empty, whereas every other field is passed to the
			// builder even when null.
			if (PrefsStore.isNotEmpty(sesprivate))
				payloadBuilder.setSesprivate(sesprivate);
			payloadBuilder.setBussinessData(bussinessData);
			payloadBuilder.setSessionid(sessionid);
			payloadBuilder.setResultFlag(resultFlag);
			payloadBuilder.setResultExceptionInfo(resultExceptionInfo);
			payloadBuilder.setKey(key);
			payloadBuilder.setDateType(dateType);
			payloadBuilder.setClientid(clientid);
			payloadBuilder.setCmd(cmd);
			payloadBuilder.setExt(ext);
			payloadBuilder.setSns(sns);
			payloadBuilder.setNotify(notify);
			payloadBuilder.setAd(ad);
			// JsonCodec parses the JSON produced by the builder, not the raw reply.
			String jsonData = payloadBuilder.toJsonString();
			if (!PrefsStore.isNotEmpty(jsonData))
				return null;
			return JsonCodec.parsePushMessage(jsonData);
		}
	}

	/**
	 * Posts the form body content=<URL-encoded JSON of request> as UTF-8 and returns the whole
	 * response, or null on any Throwable.
	 */
	private static String postRequest(String action, PushRequest request) {
		HttpURLConnection conn = null;
		String result = null;
		try {
			LogUtil.log("请求的链接===>", "action==>" + action);
			URL url = new URL(action);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			// Thirty-second limits on connecting and reading bound how long the worker thread can
			// block.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setUseCaches(false);
			conn.connect();
			String content = "content=" + URLEncoder.encode(JsonCodec.toJson(request), "utf-8");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(content.getBytes("utf-8"));
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "utf-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// readLine drops line terminators, so a multi-line reply is joined into a single
			// string.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
			result = buffer.toString();
		} catch (Throwable ex) {
			LogUtil.logThrowable(ex.getMessage(), ex);
			return null;
		} finally {
			// The connection is released after both success and failure.
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	/**
	 * 显示通知
	 * 
	 * @param message
	 */
	public final void showNotification(PushMessage message) {

		// A message without a count is ignored. Only a count above zero produces a notification,
		// so a count of 0 shows nothing.
		if (message == null || message.getCount() == null)
			return;
		if (message.getCount().intValue() > 0) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 状态栏系统消息管理器
			Notification notification = new Notification(R.drawable.zzgd_icon,
					message.getContent(), System.currentTimeMillis());
			// 获取声音和震动选项
			String sounds = PrefsStore.readValue(context, AppConfig.gdConfigName,
					AppConfig.soundsConfigName);
			// A missing or empty setting defaults to ON, enabling sound and vibration.
			if (sounds == null || sounds.equals(""))
				sounds = "ON";
			String shocks = PrefsStore.readValue(context, AppConfig.gdConfigName,
					AppConfig.shocksConfigName);
			if (shocks == null || shocks.equals(""))
				shocks = "ON";

			// 指定消息通知时所显示的消息被点击过后，自动消失其通知图标
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_LIGHTS; // 闪光灯
			LogUtil.log("shocks==>", "===>" + shocks);
			// 如果需要接收震动
			if (shocks.equals("ON")) {
				// Vibration is added only for the exact value "ON". Lights are always requested.
				notification.defaults |= Notification.DEFAULT_VIBRATE; // 震动
			}
			// 点击消息发送的广播
			Intent notificationintent = new Intent(context,
					RegisterReceiver.class);
			Bundle bundle = new Bundle();
			// Both the request URL and the center URL travel to RegisterReceiver. The title comes
			// from the message itself.
			bundle.putString(AppConfig.requestUrlExtraKey, message.getRequestUrl());
			bundle.putString(AppConfig.centerUrlExtraKey, message.getCenterUrl());
			notificationintent.putExtras(bundle);
			notificationintent.setAction("ACTION_REFRESH_PAGE");
			// The random value in 0 to 99999 is both request code and notification id, so each
			// reminder gets its own entry unless two draws collide.
			int num = new Random().nextInt(100000); // 得到一个随机数
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					num, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, message.getTitle());
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, message.getContent());
			/*
			 * 如果需要接收声音
			 */
			LogUtil.log("sounds==>", "===>" + sounds);
			if (sounds.equals("ON")) {
				// The sound plays right away through SoundUtil, before the notification is posted.
				SoundUtil.playSound(context);
			}
			notificationManager.notify(num, notification);
		}
	}

	public PushService() {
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
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// pushCount is post-incremented, so the first start logs 0.
		LogUtil.log("ServiceStart===============>", "num==>" + (pushCount++)
				+ "loginname==>" + loginName);
		// Assigned before the worker starts, because the runnable reads preferences through this
		// context.
		context = this.getApplicationContext();
		// 异步线程获取数据，不占用主线程
		try {
			// Every start spawns a new thread, so quick repeated starts can run several fetches at
			// once, and each may post its own notification.
			new Thread(new PushRunnable(this)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
