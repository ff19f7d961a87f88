/*
 * Groups one subordinate doctor with his patient list, read from JSON and passed between Android
 * components as a Parcelable. The parcel holds the id, the name, the stored sort letter and the
 * patient list, in that order. The Parcel constructor assigns fields directly, so the letter comes
 * back as written rather than recomputed from the name.
 */
package com.zensara.xkm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A subordinate doctor with his patients. Setting the name also sets the sort letter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubDoctor implements Parcelable {

	private String doctorId;
	private String doctorName;
	/**
	 * Stays "#" until a doctor name is set.
	 */
	private String sortLetter = "#";
	private List<PatientInfo> patients;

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
		this.sortLetter = CharacterParser.getInstance().getSortLetter(doctorName);
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public List<PatientInfo> getPatients() {
		return patients;
	}

	public void setPatients(List<PatientInfo> patients) {
		this.patients = patients;
	}

	public SubDoctor() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in SubDoctor(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.doctorId);
		dest.writeString(this.doctorName);
		dest.writeString(this.sortLetter);
		dest.writeList(this.patients);
	}

	protected SubDoctor(Parcel in) {
		this.doctorId = in.readString();
		this.doctorName = in.readString();
		this.sortLetter = in.readString();
		// The list is read with PatientInfo's class loader so its elements can be rebuilt; a null
		// list written by writeList reads back as null.
		this.patients = in.readArrayList(PatientInfo.class.getClassLoader());
	}

	public static final Creator<SubDoctor> CREATOR = new Creator<SubDoctor>() {
		@Override
		public SubDoctor createFromParcel(Parcel source) {
			return new SubDoctor(source);
		}

		@Override
		public SubDoctor[] newArray(int size) {
			return new SubDoctor[size];
		}
	};
}
