/*
 * Process-wide state held in static fields: preference file and key names, the server, push and
 * home URLs that NetWork.onCreate fills in, the account loaded from the database, the device id,
 * and the main screen's Context that AppManagerSqlDao opens the database with.
 */
package com.pelvotro;

import android.content.Context;

import com.pelvotro.b.PushMessage;
import com.pelvotro.db.AccountModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置
 */
public class AppConfig {
	public static final String gdConfigName = "gdconfig";
	public static final String soundsConfigName = "sounds";
	public static final String shocksConfigName = "shocks";
	public static final String loginNameConfigName = "loginname";
	public static final String purlConfigName = "purl";
	public static final String centerUrlExtraKey = "centerUrl", requestUrlExtraKey = "requestUrl";
	public static final String reportKey = "upprice";
	public static final int gdNotificationId = 1;

	public static AccountModel currentAccount;
	public static PushMessage lastMessage;
	/**
	 * imei starts as an empty string, so it stays non-null when reading the device id fails.
	 */
	public static String serverUrl, pushUrl, homeUrl, imei = "";
	public static Map<String, String> params = new HashMap<String, String>();
	public static Context mainContext;
}
