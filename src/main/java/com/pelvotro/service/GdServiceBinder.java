/*
 * Binder returned from GdService.onBind that keeps a package-visible reference to the service.
 */
package com.pelvotro.service;

import android.os.Binder;

public final class GdServiceBinder extends Binder {
	final GdService service;

	public GdServiceBinder(GdService service) {
		this.service = service;
	}
}
