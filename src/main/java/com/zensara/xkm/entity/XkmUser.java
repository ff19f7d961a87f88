/*
 * Holds a user's id, name, icon and phone as plain strings with no checks, so null or empty values
 * pass through unchanged.
 */
package com.zensara.xkm.entity;

public class XkmUser {

	private String userId;
	private String name;
	private String icon;
	private String phone;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
