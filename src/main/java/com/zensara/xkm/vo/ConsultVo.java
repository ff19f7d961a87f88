/*
 * Mutable holder, on top of BaseVo, for a doctor id, a fee, a list of patient ids, an open flag
 * and an end time, each set independently.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class ConsultVo extends BaseVo {

	private String doctorId;
	/**
	 * Stored as a float, so fractional fees keep binary rounding; it reads 0 when never set.
	 */
	private float fee;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * here.
	 */
	private List<String> patients;
	private boolean open;
	/**
	 * A long that stays 0 until set; this class fixes no unit for it.
	 */
	private long endTime;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public List<String> getPatients() {
		return patients;
	}

	public void setPatients(List<String> patients) {
		this.patients = patients;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
