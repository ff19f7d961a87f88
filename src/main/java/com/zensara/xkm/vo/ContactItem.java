/*
 * Holds one contact's fields with no logic beyond storage; the Jackson annotation lets
 * deserialization skip JSON keys that have no matching property instead of failing.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A contact of the signed-in user as the server lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactItem {

	private String id;
	private String imid;
	private String impass;
	private String name;
	private String nickname;
	private String phone;
	private String icon;
	private String depart;
	/**
	 * type and status are raw ints with no range checks here; both read 0 when absent from the
	 * input.
	 */
	private int type;
	private int status;
	/**
	 * Reads false when absent from the input.
	 */
	private boolean logon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getImpass() {
		return impass;
	}

	public void setImpass(String impass) {
		this.impass = impass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Boolean getter named isLogon, so Jackson and other bean tools see the property as logon.
	 */
	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

}
