/*
 * Encodes JSON text as single-line Base64 of its UTF-8 bytes, and stamps report text with the
 * local time. The trailing space in the pattern separates the stamp from the text.
 */
package com.pelvotro.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageUtil {
	public static String encode(String json) {
		return Base64.encodeToString(json.getBytes(Charset.forName("utf-8")), Base64.NO_WRAP);
	}

	/**
	 * 报告的文字，前面加上时间
	 */
	public static String format(String text) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()) + text;
	}
}
