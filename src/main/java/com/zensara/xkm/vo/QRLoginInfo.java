/*
 * Holds four strings for one login step: a code, an access token, a department id and a doctor id.
 */
package com.zensara.xkm.vo;

public class QRLoginInfo {

	private String code;
	/**
	 * Under bean-style mapping, getAccess_token and setAccess_token name the property
	 * access_token, so this field matches a key spelled with the underscore.
	 */
	private String access_token;
	private String departId;
	private String doctorId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

}
