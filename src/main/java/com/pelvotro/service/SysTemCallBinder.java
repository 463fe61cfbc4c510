/*
 * Binder returned from SysTemCallService.onBind that keeps a package-visible reference to the
 * service.
 */
package com.pelvotro.service;

import android.os.Binder;

public final class SysTemCallBinder extends Binder {
	final SysTemCallService service;

	public SysTemCallBinder(SysTemCallService service) {
		this.service = service;
	}
}
