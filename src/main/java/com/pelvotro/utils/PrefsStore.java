package com.pelvotro.utils;

import android.content.Context;

public class PrefsStore {
	public static void save(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String get(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void writeValue(Context context, String name, String key, String value) {
		save(context, name, key, value);
	}

	public static String readValue(Context context, String name, String key) {
		return get(context, name, key);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && !s.equals("");
	}
}
