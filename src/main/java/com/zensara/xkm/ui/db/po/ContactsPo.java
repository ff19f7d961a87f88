/*
 * Maps one row of the xkm_contacts table through ActiveAndroid annotations, each field bound to
 * the column named in its @Column, with the sid and the row id coming from the base class. The
 * class holds plain getters and setters only, and nothing here checks or converts values, so
 * whatever a setter receives is what gets saved.
 */
package com.zensara.xkm.ui.db.po;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A contact stored on the phone; fType tells the list it came from (friend, department, chat).
 */
@Table(name = "xkm_contacts", id = "_id")
public class ContactsPo extends XkmPo {

	@Column(name = "userid")
	private String userid;
	@Column(name = "name")
	private String name;
	@Column(name = "nickname")
	private String nickname;
	@Column(name = "phone")
	private String phone;
	@Column(name = "icon")
	private String icon;
	@Column(name = "depart")
	private String depart;
	@Column(name = "imid")
	private String imid;
	@Column(name = "impass")
	private String impass;
	/**
	 * An int column, 0 on a new object until set.
	 */
	@Column(name = "status")
	private int status;
	/**
	 * False on a new object until set.
	 */
	@Column(name = "logon")
	private boolean logon;
	/**
	 * An int code for the source list; the values for each list are not defined in this class, so
	 * every caller must agree on them.
	 */
	@Column(name = "fType")
	private int fType;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public int getfType() {
		return fType;
	}

	public void setfType(int fType) {
		this.fType = fType;
	}

}
