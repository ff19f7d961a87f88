/*
 * Holds the four ids of a request that assigns a patient to a doctor. It is a plain bean with no
 * logic, and any id that is not set stays null.
 */
package com.zensara.xkm.entity;

/**
 * Request to hand a patient to a doctor.
 */
public class AllotDoctor {

	/**
	 * patientId, doctorId, departId and submitId are plain strings that this class neither checks
	 * nor fills in.
	 */
	private String patientId;
	private String doctorId;
	private String departId;
	private String submitId;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getSubmitId() {
		return submitId;
	}

	public void setSubmitId(String submitId) {
		this.submitId = submitId;
	}

}
