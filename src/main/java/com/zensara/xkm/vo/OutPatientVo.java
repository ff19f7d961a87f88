/*
 * Wraps a list of outpatient records on top of the shared BaseVo fields; the list stays null until
 * it is set.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.OutPatient;

import java.util.List;

/**
 * 门诊查询出患者vo
 */
public class OutPatientVo  extends BaseVo{
	private List<OutPatient> patients;

	public List<OutPatient> getPatients() {
		return patients;
	}

	public void setPatients(List<OutPatient> patients) {
		this.patients = patients;
	}
	
}
