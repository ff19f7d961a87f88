/*
 * Response holding a timestamp, two lists of id strings and the patient list, on top of BaseVo;
 * unknown JSON keys are ignored on input.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.entity.Patient4Get;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientsRespVo  extends BaseVo{
	
	private long time;
	
	private List<String> mydels;
	
	private List<String> departdels;
	
	/**
	 * Declared as LinkedList, so Jackson builds that concrete type, and a caller holding another
	 * List must copy it into a LinkedList before calling the setter.
	 */
	private LinkedList<Patient4Get> patients;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<String> getMydels() {
		return mydels;
	}

	public void setMydels(List<String> mydels) {
		this.mydels = mydels;
	}

	public List<String> getDepartdels() {
		return departdels;
	}

	public void setDepartdels(List<String> departdels) {
		this.departdels = departdels;
	}

	public LinkedList<Patient4Get> getPatients() {
		return patients;
	}

	public void setPatients(LinkedList<Patient4Get> patients) {
		this.patients = patients;
	}

}
