/*
 * Carries one discharged patient as parsed from JSON: patient id, department id, bed and a
 * discharge time kept as a long. ignoreUnknown lets Jackson drop server fields this class lacks
 * instead of failing the whole parse.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OutPatient {

	private String id;
	private String departId;
	private String bed;
	private long outtime;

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

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public long getOuttime() {
		return outtime;
	}

	public void setOuttime(long outtime) {
		this.outtime = outtime;
	}

}
