/*
 * Holds a department member parsed from the server's JSON, ignoring unknown keys. Calling setName
 * also sets the letter the member is sorted and grouped under, which CharacterParser works out
 * from the name's pinyin.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A department member as the server sends it (copied into DoctorModel by a JSON round trip).
 * Setting the name also sets the sort letter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeptMembersInfo {

	private String id;
	private String name;
	private String icon;
	private String imid;
	private String phone;
	private int type;
	private int access;
	private boolean logon;
	private int number;
	/**
	 * This defaults to "#", so a member whose name is never set is listed under "#".
	 */
	private String sortLetter = "#";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Jackson fills the name through this setter, so every parsed member gets its letter. For
	 * example, "张三" is spelled "zhangsan", which gives "Z", while a null or empty name gives "#".
	 */
	public void setName(String name) {
		this.name = name;
		this.sortLetter = CharacterParser.getInstance().getSortLetter(name);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	/**
	 * A later call overrides the letter that setName worked out, and it is not checked against A
	 * to Z.
	 */
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

}
