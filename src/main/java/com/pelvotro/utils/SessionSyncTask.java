/*
 * Runnable for a background thread. It posts the current account's nickname and the device id to
 * serverUrl + "session", then has the page fetch the user through getuser.
 * AppConfig.currentAccount must already be set.
 */
package com.pelvotro.utils;

import com.pelvotro.AppConfig;

/**
 * 把登录的帐号告诉后台，然后让网页取得帐号
 */
public class SessionSyncTask implements Runnable {
	private final WwJsService service;

	public SessionSyncTask(WwJsService service) {
		this.service = service;
	}

	@Override
	public void run() {
		ApiClient.post(AppConfig.serverUrl + "session", "nick", AppConfig.currentAccount.getNickname(), "imei", AppConfig.imei);
		service.getuser();
	}
}
