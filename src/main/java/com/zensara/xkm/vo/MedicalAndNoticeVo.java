/*
 * Request holder tying a doctor id and a patient id to a type string, a message and an optional
 * SendMsgNotice; the fields are independent, null until set, and nothing here checks that they
 * agree.
 */
package com.zensara.xkm.vo;

public class MedicalAndNoticeVo {

	private String doctorId;
	private String patientId;
	/**
	 * A free string, not the NoticeType enum used by other holders.
	 */
	private String type;
	private String message;
	private SendMsgNotice notice;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public SendMsgNotice getNotice() {
		return notice;
	}

	public void setNotice(SendMsgNotice notice) {
		this.notice = notice;
	}

}
