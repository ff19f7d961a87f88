/*
 * One member entry parsed from JSON, with an id and name, the member's uid and u-prefixed details,
 * and a boolean isChecked; DeptMembersGroup holds a list of these, and unknown keys are skipped.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberGroupsVo {

	/**
	 * id, uname, uicon and isChecked are public as well as having accessors, so the same fields
	 * can be read or set directly.
	 */
	public String id;
	private String name;
	private String uid;
	public String uname;
	public String uicon;
	private String uphone;
	private String unickname;
	/**
	 * A raw int that reads 0 when absent.
	 */
	private int utype;
	/**
	 * The public field plus isChecked() and setChecked() means Jackson sees both an isChecked
	 * field and a checked property.
	 */
	public boolean isChecked;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUicon() {
		return uicon;
	}

	public void setUicon(String uicon) {
		this.uicon = uicon;
	}

	public String getUphone() {
		return uphone;
	}

	public void setUphone(String uphone) {
		this.uphone = uphone;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
