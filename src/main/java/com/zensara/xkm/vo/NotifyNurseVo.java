/*
 * Request holder pairing a department id with an int type that reads 0 until set and is not
 * range-checked.
 */
package com.zensara.xkm.vo;

public class NotifyNurseVo {

	private String departId;
	private int type;

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
