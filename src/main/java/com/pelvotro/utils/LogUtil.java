/*
 * Thin wrappers over android.util.Log. logThrowable files every caught error under the single tag
 * GDERROR, and debug prints any object, showing null as "null".
 */
package com.pelvotro.utils;

import android.util.Log;

public class LogUtil {
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void logThrowable(String msg, Throwable e) {
		error("GDERROR", msg, e);
	}
}
