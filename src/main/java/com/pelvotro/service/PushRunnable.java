/*
 * Performs one fetch-and-notify cycle off the main thread for PushService. It refreshes the login
 * name from preferences and fetches a message. If a message arrives, it keeps it in
 * AppConfig.lastMessage, stores any non-empty push URL for later fetches, and has the service
 * display it.
 */
package com.pelvotro.service;

import com.pelvotro.AppConfig;
import com.pelvotro.b.PushMessage;
import com.pelvotro.utils.PrefsStore;

/**
 * 异步获取消息提醒线程
 */
final class PushRunnable implements Runnable {
	final PushService service;

	PushRunnable(PushService pushService) {
		service = pushService;
	}

	@Override
	public final void run() {

		PushService.loginName = PrefsStore.readValue(service.context, AppConfig.gdConfigName, AppConfig.loginNameConfigName);
		PushMessage message;
		try {
			// Any exception from fetching or parsing is treated as no message, so nothing is
			// shown.
			message = PushService.fetchMessage();
		} catch (Exception e) {
			e.printStackTrace();
			message = null;
		}
		if (message != null) {
			AppConfig.lastMessage = message;
			String pushUrl = message.getPushUrl();
			// An empty or missing push URL leaves both the stored and the in-memory URL unchanged.
			if (pushUrl != null && !pushUrl.equals("")) {
				PrefsStore.writeValue(service.context, AppConfig.gdConfigName, AppConfig.purlConfigName, pushUrl);
				AppConfig.pushUrl = pushUrl;
			}
			service.showNotification(message);
		}
	}

}
