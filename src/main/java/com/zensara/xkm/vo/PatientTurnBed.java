/*
 * Plain holder of three strings, an id, a bed and a department id, which are reached only through
 * its getters and setters.
 */
package com.zensara.xkm.vo;

public class PatientTurnBed {

	private String id;
	private String bed;
	private String departId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

}
