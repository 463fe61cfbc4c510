/*
 * Form-encoded HTTP POST helper for the backend, plus two typed calls that parse the reply with
 * Gson. post blocks the calling thread until the exchange ends or a timeout hits, and every
 * failure is logged and returned as null.
 */
package com.pelvotro.utils;

import com.pelvotro.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 后台接口
 */
public class ApiClient {
	private static final ApiClient instance = new ApiClient();

	public static ApiClient getInstance() {
		return instance;
	}

	public TokenResult getToken(String sellernick, String buyernick, String password) {
		// Returns null when the post fails, because fromJson passes null through.
		return JsonCodec.fromJson(post(AppConfig.serverUrl + "token", "sellernick", sellernick, "buyernick", buyernick, "password", password), TokenResult.class);
	}

	public ApiResult updatePrice(String url, String sellernick, String buyernick, String token) {
		// Posts to the given url rather than to serverUrl.
		return JsonCodec.fromJson(post(url, "sellernick", sellernick, "buyernick", buyernick, "token", token), ApiResult.class);
	}

	/**
	 * 表单 POST，返回应答内容，连不上时为 null
	 */
	public static String post(String action, String... pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2)
				form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "utf-8"));
			conn = (HttpURLConnection) new URL(action).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Connecting and each read give up after 30 seconds.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("utf-8"));
			out.close();
			// getInputStream throws on HTTP error statuses, which also ends in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, so looping while the count is positive collects
			// the whole body.
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("utf-8");
		} catch (Exception e) {
			LogUtil.logThrowable("post " + action, e);
			return null;
		} finally {
			// disconnect runs on both the success and the failure path.
			if (conn != null)
				conn.disconnect();
		}
	}
}
