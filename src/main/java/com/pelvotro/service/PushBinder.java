/*
 * Binder returned by PushService.onBind. Its getService method gives bound clients the service
 * instance itself.
 */
package com.pelvotro.service;

import android.os.Binder;

public final class PushBinder extends Binder {
	final PushService service;

	public PushBinder(PushService service) {
		this.service = service;
	}

	public PushService getService() {
		return service;
	}
}
