/*
 * Pairs one department id with two lists of patient ids, one for today and one for tomorrow. The
 * lists are stored as given and stay null until they are set.
 */
package com.zensara.xkm.vo;

import java.util.List;

/**
 * Patients leaving the department today and tomorrow (their ids).
 */
public class PatientsOutVo {

	private String departId;
	private List<String> today;
	private List<String> tomorrow;

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public List<String> getToday() {
		return today;
	}

	public void setToday(List<String> today) {
		this.today = today;
	}

	public List<String> getTomorrow() {
		return tomorrow;
	}

	public void setTomorrow(List<String> tomorrow) {
		this.tomorrow = tomorrow;
	}

}
