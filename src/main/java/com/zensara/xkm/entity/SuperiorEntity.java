/*
 * Holds three string values, an id, a department id and upper, with plain accessors and no checks.
 */
package com.zensara.xkm.entity;

public class SuperiorEntity {

	private String id;
	private String departId;
	private String upper;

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

	public String getUpper() {
		return upper;
	}

	public void setUpper(String upper) {
		this.upper = upper;
	}

}
