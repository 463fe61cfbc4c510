/*
 * Binder returned from NotifyService.onBind that keeps a package-visible reference to the service.
 */
package com.pelvotro.service;

import android.os.Binder;

public final class NotifyBinder extends Binder {
	final NotifyService service;

	public NotifyBinder(NotifyService service) {
		this.service = service;
	}
}
