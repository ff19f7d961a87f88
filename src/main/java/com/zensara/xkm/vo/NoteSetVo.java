/*
 * Request holder setting a note text for one doctor and patient pair; the three strings are
 * independent and null until set.
 */
package com.zensara.xkm.vo;

public class NoteSetVo {

	private String doctorId;
	private String patientId;
	private String note;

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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
