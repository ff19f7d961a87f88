/*
 * Holds the data for admitting one patient to a bed and carries it between Android components as a
 * Parcelable, while Jackson fills it from JSON and skips keys it does not know. writeToParcel and
 * the Parcel constructor handle the same seven fields in the same order, and CREATOR is what the
 * platform uses to rebuild an instance from a Parcel.
 */
package com.zensara.xkm.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A patient to admit: bedNumber is the bed, lend whether the bed is borrowed from another ward.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientForAdded implements Parcelable {

	private String name;
	private String phone;
	private String bedNumber;
	private String doctorId;
	private String doctorName;
	private boolean lend;
	private String submitId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBedNumber() {
		return bedNumber;
	}

	public void setBedNumber(String bedNumber) {
		this.bedNumber = bedNumber;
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

	public boolean isLend() {
		return lend;
	}

	public void setLend(boolean lend) {
		this.lend = lend;
	}

	public String getSubmitId() {
		return submitId;
	}

	public void setSubmitId(String submitId) {
		this.submitId = submitId;
	}

	/**
	 * No-argument constructor, so Jackson can create an empty instance and fill it through the
	 * setters.
	 */
	public PatientForAdded() {
	}

	@Override
	public int describeContents() {
		// 0 means no field holds a file descriptor or other special object.
		return 0;
	}

	/**
	 * Write order must match the read order in PatientForAdded(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.phone);
		dest.writeString(this.bedNumber);
		dest.writeString(this.doctorId);
		dest.writeString(this.doctorName);
		// lend travels as one byte, 1 for true and 0 for false; the reader treats any non-zero
		// byte as true.
		dest.writeByte(lend ? (byte) 1 : (byte) 0);
		dest.writeString(this.submitId);
	}

	/**
	 * CREATOR calls this; every read must follow writeToParcel's order, or values land in the
	 * wrong fields.
	 */
	protected PatientForAdded(Parcel in) {
		this.name = in.readString();
		this.phone = in.readString();
		this.bedNumber = in.readString();
		this.doctorId = in.readString();
		this.doctorName = in.readString();
		this.lend = in.readByte() != 0;
		this.submitId = in.readString();
	}

	public static final Creator<PatientForAdded> CREATOR = new Creator<PatientForAdded>() {
		@Override
		public PatientForAdded createFromParcel(Parcel source) {
			return new PatientForAdded(source);
		}

		@Override
		public PatientForAdded[] newArray(int size) {
			// Gives an array of the requested size with all slots null.
			return new PatientForAdded[size];
		}
	};
}
