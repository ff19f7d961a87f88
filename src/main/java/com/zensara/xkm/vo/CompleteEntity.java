/*
 * Plain mutable holder for four strings (an id, a department id, a name and a skill), read and
 * written only through its getters and setters; every field starts as null.
 */
package com.zensara.xkm.vo;

public class CompleteEntity {

	private String id;
	private String departId;
	private String name;
	private String skill;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

}
