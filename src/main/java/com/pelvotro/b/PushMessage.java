/*
 * Read-only holder that Gson fills from a push reply's bussinessData JSON. count is boxed, so it
 * stays null when the field is absent.
 */
package com.pelvotro.b;

/**
 * 推送消息（应答的 bussinessData）
 */
public class PushMessage {
	private Integer count;
	private String title, content, requestUrl, centerUrl, pushUrl, platform;

	public Integer getCount() { return count; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getRequestUrl() { return requestUrl; }
	public String getCenterUrl() { return centerUrl; }
	public String getPushUrl() { return pushUrl; }
	public String getPlatform() { return platform; }
}
