/*
 * Holds a single id string, null until set, and nothing else.
 */
package com.zensara.xkm.vo;

public class NotifyUnConfirmPatientVo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
