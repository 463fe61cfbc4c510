/*
 * Row of the AppModel table: one session per account and project, holding the sessionkey and url.
 * Logout deletes these rows by accountid.
 */
package com.pelvotro.db;

/**
 * 帐号下各项目的会话
 */
public class AppModel {
	private int id, accountid;
	private String projectid, sessionkey, url;

	public int getId() { return id; }
	public String getSessionkey() { return sessionkey; }
	public String getUrl() { return url; }
	public void setAccountid(int accountid) { this.accountid = accountid; }
	public void setProjectid(String projectid) { this.projectid = projectid; }
	public void setSessionkey(String sessionkey) { this.sessionkey = sessionkey; }
	public void setUrl(String url) { this.url = url; }
}
