package com.pelvotro.utils;

import android.content.Context;

/**
 * Reads and writes single strings in named private SharedPreferences files. A missing key reads as
 * "", which isNotEmpty treats like null, and commit writes synchronously.
 */
public class PrefsStore {
	public static void writeValue(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String readValue(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean isNotEmpty(String s) {
		return s != null && !s.equals("");
	}
}
