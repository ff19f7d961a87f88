package com.zensara.xkm.entity;

import java.io.Serializable;

/**
 * An authority that can be granted: access is its bit, resIcon the icon shown.
 */
public class AuthorityEntity implements Serializable {

	private String name;
	private String note;
	private int resIcon;
	private int access;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getResIcon() {
		return resIcon;
	}

	public void setResIcon(int resIcon) {
		this.resIcon = resIcon;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

}
