/*
 * Row of the AccountModel table. AppManagerSqlDao fills and inserts it by matching field names to
 * columns, so renaming a field breaks that mapping.
 */
package com.pelvotro.db;

public class AccountModel {
	private int id;
	private String nickname;
	private long lastlogintime;

	public int getId() { return id; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public void setLastlogintime(long lastlogintime) { this.lastlogintime = lastlogintime; }
}
