/*
 * Response bean with two PatientInfo lists, patients and mypatients, and a long time. Both lists
 * are typed LinkedList rather than List.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.PatientInfo;

import java.util.LinkedList;

public class MyPatientAndDepartPatientsVo extends BaseVo {

	private LinkedList<PatientInfo> patients;

	private LinkedList<PatientInfo> mypatients;
	
	/**
	 * Package-private, unlike the two lists; outside code reaches it through getTime and setTime.
	 */
	long time;

	public LinkedList<PatientInfo> getPatients() {
		return patients;
	}

	public void setPatients(LinkedList<PatientInfo> patients) {
		this.patients = patients;
	}

	public LinkedList<PatientInfo> getMypatients() {
		return mypatients;
	}

	public void setMypatients(LinkedList<PatientInfo> mypatients) {
		this.mypatients = mypatients;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
