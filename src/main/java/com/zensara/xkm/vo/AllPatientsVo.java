/*
 * Jackson-mapped response holding two PatientInfo lists, mypatients and patients, plus a long time
 * value. Null fields are left out when written, and unknown JSON properties are skipped when read.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zensara.xkm.entity.PatientInfo;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllPatientsVo extends BaseVo {

	private List<PatientInfo> mypatients;
	private List<PatientInfo> patients;
	/**
	 * Stays 0 when the JSON has no time field.
	 */
	private long time;
	public List<PatientInfo> getMypatients() {
		return mypatients;
	}
	public void setMypatients(List<PatientInfo> mypatients) {
		this.mypatients = mypatients;
	}
	public List<PatientInfo> getPatients() {
		return patients;
	}
	public void setPatients(List<PatientInfo> patients) {
		this.patients = patients;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

}
