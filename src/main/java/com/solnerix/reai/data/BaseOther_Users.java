package com.solnerix.reai.data;

/**
 * Another user's entry on a store: name, QQ number and time, all as text.
 */
public class BaseOther_Users {
	private String username;
	private String userqq;
	private String time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserqq() {
		return userqq;
	}

	public void setUserqq(String userqq) {
		this.userqq = userqq;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
