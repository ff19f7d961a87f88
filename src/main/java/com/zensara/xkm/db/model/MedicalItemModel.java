/*
 * Maps one medical note entry to a row of the xkm_medical_item table and to the server's JSON,
 * ignoring unknown JSON keys. The class only stores the values it is given and derives nothing.
 */
package com.zensara.xkm.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An entry of a medical note stored on the phone (JSON "id" is itemId); oneOrder is the number
 * after "_" in the item id, which orders the entries of one day.
 */
@Table(name = "xkm_medical_item", id = "_id")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedicalItemModel extends Model implements Serializable {

	/**
	 * item_id is the unique key, and a clash is set to REPLACE: saving an entry whose id is
	 * already stored overwrites that row, so receiving the same entry again updates it in place.
	 */
	@Column(name = "item_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	@JsonProperty("id")
	private String itemId;
	@Column(name = "note_id")
	private String noteId;
	@Column(name = "patient_id")
	private String patientId;
	@Column(name = "doctor_id")
	private String doctorId;
	@Column(name = "type")
	private String type;
	/**
	 * time is kept as text, so sorting by this column compares strings.
	 */
	@Column(name = "time")
	private String time;
	@Column(name = "content")
	private String content;
	/**
	 * oneOrder is only stored here and is not derived from itemId; whoever builds the entry must
	 * set it, or it stays 0. Its column name, one_day_order, differs from the field name.
	 */
	@Column(name = "one_day_order")
	private int oneOrder;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOneOrder() {
		return oneOrder;
	}

	public void setOneOrder(int oneOrder) {
		this.oneOrder = oneOrder;
	}

}
