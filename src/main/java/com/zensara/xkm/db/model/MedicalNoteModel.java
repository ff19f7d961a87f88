/*
 * Maps a patient's medical note to a row of the xkm_medical_note table and to the server's JSON,
 * ignoring unknown JSON keys. Several fields are stored under column names unlike their field
 * names (hosid, ins, out, note). Equality and hashing look only at the patient id, so collections
 * treat every note of one patient as a single note.
 */
package com.zensara.xkm.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A medical note stored on the phone (JSON "id" is noteId). superiorId is "COMMON" for the user's
 * own notes and the user's id for the notes of the doctors under him.
 */
@Table(name = "xkm_medical_note", id = "_id")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedicalNoteModel extends Model implements Serializable {

	/**
	 * note_id is the unique key, and a clash is set to REPLACE, so saving a note whose id is
	 * already stored overwrites the old row.
	 */
	@Column(name = "note_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	@JsonProperty("id")
	private String noteId;
	@Column(name = "patient_id")
	private String patientId;
	@Column(name = "doctor_id")
	private String doctorId;
	@Column(name = "doctor_name")
	private String doctorName;
	@Column(name = "superior_id")
	private String superiorId;
	@Column(name = "name")
	private String name;
	@Column(name = "sex")
	private String sex;
	/**
	 * age is a number here, while MedicalNote keeps it as a string.
	 */
	@Column(name = "age")
	private long age;
	@Column(name = "hospital_id")
	private String hosid;
	/**
	 * intime is a long, which defaults to 0 when the JSON leaves it out.
	 */
	@Column(name = "intime")
	private long intime;
	@Column(name = "in_disease")
	private String ins;
	@Column(name = "out_disease")
	private String out;
	@Column(name = "note_extra")
	private String note;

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

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getSuperiorId() {
		return superiorId;
	}

	public void setSuperiorId(String superiorId) {
		this.superiorId = superiorId;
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

	public long getAge() {
		return age;
	}

	public void setAge(long age) {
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

	/**
	 * Notes are equal when they are about the same patient.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// getClass() is compared rather than instanceof, so an instance of a subclass is never
		// equal to a MedicalNoteModel.
		if (o == null || getClass() != o.getClass())
			return false;
		MedicalNoteModel other = (MedicalNoteModel) o;
		// Only patientId counts. For example, notes "n1" and "n2" that both have patient "p7" are
		// equal, so a HashSet keeps just one of them. Two notes whose patientId is null are also
		// equal.
		return patientId == null ? other.patientId == null : patientId.equals(other.patientId);
	}

	@Override
	public int hashCode() {
		// This matches equals: a null patientId hashes to 0, and notes of the same patient always
		// get the same hash.
		return patientId == null ? 0 : patientId.hashCode();
	}
}
