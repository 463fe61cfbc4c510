/*
 * Holds a single content string for a push request, settable only.
 */
package com.pelvotro.b;

public class PushRequest {
	private String content;

	public void setContent(String content) { this.content = content; }
}
