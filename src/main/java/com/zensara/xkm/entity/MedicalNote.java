/*
 * Holds a patient's medical note parsed from the server's JSON, ignoring unknown keys. Unlike
 * MedicalNoteModel, age here is a string. The three check flags start out false.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A patient's medical note; the three check flags only record what is chosen on the phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedicalNote implements Serializable {

	private String id;
	private String patientId;
	private String name;
	private String sex;
	/**
	 * age is kept as a string, unlike the long in MedicalNoteModel, so it must be converted when
	 * copying between the two.
	 */
	private String age;
	private String hosid;
	private long intime;
	private String ins;
	private String out;
	private String note;
	/**
	 * All three flags default to false on a new or parsed note.
	 */
	private boolean isBaseInfoChecked;
	private boolean isInInfoChecked;
	private boolean isOutInfoChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHosid() {
		return hosid;
	}

	public void setHosid(String hosid) {
		this.hosid = hosid;
	}

	public long getIntime() {
		return intime;
	}

	public void setIntime(long intime) {
		this.intime = intime;
	}

	public String getIns() {
		return ins;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isBaseInfoChecked() {
		return isBaseInfoChecked;
	}

	/**
	 * The setter is named setIsBaseInfoChecked while the getter is isBaseInfoChecked, so the two
	 * names differ in their "Is" part.
	 */
	public void setIsBaseInfoChecked(boolean isBaseInfoChecked) {
		this.isBaseInfoChecked = isBaseInfoChecked;
	}

	public boolean isInInfoChecked() {
		return isInInfoChecked;
	}

	public void setIsInInfoChecked(boolean isInInfoChecked) {
		this.isInInfoChecked = isInInfoChecked;
	}

	public boolean isOutInfoChecked() {
		return isOutInfoChecked;
	}

	public void setIsOutInfoChecked(boolean isOutInfoChecked) {
		this.isOutInfoChecked = isOutInfoChecked;
	}

}
