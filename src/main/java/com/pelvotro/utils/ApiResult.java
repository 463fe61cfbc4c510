/*
 * Gson target for replies that carry a result code and a message to show.
 */
package com.pelvotro.utils;

public class ApiResult {
	private String result, message;

	public String getResult() { return result; }
	public String getMessage() { return message; }
}
