package com.pelvotro;

import android.content.Context;

import com.pelvotro.b.PushMessage;
import com.pelvotro.db.AccountModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置：设置名称同一文件，网页和服务读写同一项
 */
public class AppConfig {
	public static final String gdConfigName = "gdconfig", prefsName = gdConfigName;
	public static final String soundsConfigName = "sounds", soundKey = soundsConfigName;
	public static final String shocksConfigName = "shocks", shockKey = shocksConfigName;
	public static final String loginNameConfigName = "loginname", nickKey = loginNameConfigName;
	public static final String purlConfigName = "purl";
	public static final String centerUrlExtraKey = "centerUrl", requestUrlExtraKey = "requestUrl";
	public static final String reportKey = "upprice";
	public static final int gdNotificationId = 1;

	public static AccountModel currentAccount;
	public static PushMessage responseCallback;
	public static String serverUrl, pushUrl, homeUrl, imei = "";
	public static Map<String, String> params = new HashMap<String, String>();
	public static Context mainContext;
}
