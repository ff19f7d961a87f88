/*
 * Group of members parsed from JSON, holding its id, name, owner, type and a list of
 * MemberGroupsVo, plus a boolean isChecked; unknown keys are skipped.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeptMembersGroup {

	/**
	 * id and name are public and also have accessors, so both routes read and write the same
	 * field.
	 */
	public String id;
	public String name;
	private String owner;
	private String type;
	/**
	 * Kept by reference; null until set.
	 */
	private List<MemberGroupsVo> members;
	/**
	 * Being public, the field is exposed under its own name alongside the checked property derived
	 * from isChecked() and setChecked().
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MemberGroupsVo> getMembers() {
		return members;
	}

	public void setMembers(List<MemberGroupsVo> members) {
		this.members = members;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
