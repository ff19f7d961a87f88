/*
 * Response holder that extends BaseVo with two lists: PatientInfo entries in patients and
 * SubDoctor entries in dtps. Each list stays null until it is set.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.entity.SubDoctor;

import java.util.List;

public class SubPatientsVo extends BaseVo {

	private List<PatientInfo> patients;
	private List<SubDoctor> dtps;

	public List<PatientInfo> getPatients() {
		return patients;
	}

	public void setPatients(List<PatientInfo> patients) {
		this.patients = patients;
	}

	public List<SubDoctor> getDtps() {
		return dtps;
	}

	public void setDtps(List<SubDoctor> dtps) {
		this.dtps = dtps;
	}

}
