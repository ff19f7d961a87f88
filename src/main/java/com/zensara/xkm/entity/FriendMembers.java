/*
 * Holds one friend from the server's JSON, ignoring unknown keys. admin is false and type is 0
 * when the JSON leaves them out.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendMembers {

	private String id;
	private String name;
	private String icon;
	private int type;
	/**
	 * Jackson maps the JSON key "admin" through isAdmin() and setAdmin().
	 */
	private boolean admin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

}
