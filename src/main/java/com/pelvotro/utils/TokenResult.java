/*
 * Gson target for the token reply: a status code, a message, and a nested data object holding the
 * token. data is null when the reply has none.
 */
package com.pelvotro.utils;

public class TokenResult {
	private int status;
	private String message;
	private Data data;

	public int getStatus() { return status; }
	public String getMessage() { return message; }
	public Data getData() { return data; }

	public static class Data {
		private String token;

		public String getToken() { return token; }
	}
}
