/*
 * Holds the five strings needed to create a medical note entry: doctor, patient, type, time and
 * content. It is a plain bean with no logic, and any value not set stays null.
 */
package com.zensara.xkm.entity;

/**
 * Unlike MedicalNoteItem, it has no id or noteId, and it has no check flag.
 */
public class MedicalNote4Create {

	private String doctorId;
	private String patientId;
	private String type;
	private String time;
	private String content;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
