/*
 * Shared Gson instance for converting between JSON and the app's model classes. org.json is used
 * to pull the nested bussinessData value out of a push reply.
 */
package com.pelvotro.utils;

import com.google.gson.Gson;
import com.pelvotro.b.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodec {
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		// A null input, such as from a failed post, maps to null instead of throwing.
		return json == null ? null : gson.fromJson(json, type);
	}

	/**
	 * 取出推送应答里的业务数据
	 */
	public static PushMessage parsePushMessage(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// Replies without bussinessData give null. getString also accepts a nested object and
		// returns its JSON text, which Gson then parses.
		if (!object.has("bussinessData"))
			return null;
		return fromJson(object.getString("bussinessData"), PushMessage.class);
	}
}
