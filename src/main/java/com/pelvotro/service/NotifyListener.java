/*
 * Forwards push-client callbacks to NotifyService. Only callback type 102 is handled: its payload
 * is shown through the static NotifyService.instance, and all other types are ignored.
 */
package com.pelvotro.service;

import app.push.client.core.protocol.packet.NotificationMessage;
import com.pelvotro.ResultCallback;
import com.pelvotro.utils.LogUtil;

final class NotifyListener implements ResultCallback {
	@Override
	public final void onResult(int callbackType, Object obj) {

		switch (callbackType) {
		case 102:
			try {
				// A null instance or a payload that is not a NotificationMessage throws here and
				// is only logged.
				NotifyService.instance.showNotification((NotificationMessage) obj);
			} catch (Exception e) {
				LogUtil.error("NotifyService==>", "onListener", e);
			}
			break;
		}
	}
}
