/*
 * Serializable holder on top of BaseVo for a MedicalNote, the doctor's id, name and icon, a time
 * and two lists; PatientCommunicationNoticeContent embeds it as its documents.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNoteItem;

import java.io.Serializable;
import java.util.List;

/**
 * A medical note with its items; dels are the ids of removed items.
 */
public class MedicalNoteVo extends BaseVo implements Serializable {

	private String id;
	private String doctorId;
	private String doctorName;
	private String doctorIcon;
	/**
	 * Reads 0 until set.
	 */
	private long time;
	/**
	 * For Java serialization of this class to succeed, MedicalNote and MedicalNoteItem must
	 * themselves be serializable whenever these fields are non-null.
	 */
	private MedicalNote note;
	/**
	 * items and dels are separate lists, with no check that an id in dels is absent from items;
	 * both stay null until set.
	 */
	private List<MedicalNoteItem> items;
	private List<String> dels;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorIcon() {
		return doctorIcon;
	}

	public void setDoctorIcon(String doctorIcon) {
		this.doctorIcon = doctorIcon;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public MedicalNote getNote() {
		return note;
	}

	public void setNote(MedicalNote note) {
		this.note = note;
	}

	public List<MedicalNoteItem> getItems() {
		return items;
	}

	public void setItems(List<MedicalNoteItem> items) {
		this.items = items;
	}

	public List<String> getDels() {
		return dels;
	}

	public void setDels(List<String> dels) {
		this.dels = dels;
	}

}
