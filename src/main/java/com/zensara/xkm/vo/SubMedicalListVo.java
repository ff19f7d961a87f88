/*
 * Response holder that extends BaseVo with a list of SubList rows, each made of a patient id, a
 * name and a doctor name. SubList is Parcelable, so rows can be passed between Android components.
 * Its writeToParcel and its Parcel constructor move the three strings in one fixed order, and
 * CREATOR rebuilds rows from a Parcel.
 */
package com.zensara.xkm.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class SubMedicalListVo extends BaseVo {

	private List<SubList> patients;

	public List<SubList> getPatients() {
		return patients;
	}

	public void setPatients(List<SubList> patients) {
		this.patients = patients;
	}

	/**
	 * Unknown JSON keys are skipped for each row; the outer class has no such annotation of its
	 * own.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SubList implements Parcelable {

		private String patientId;
		private String name;
		private String doctorName;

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

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		/**
		 * No-argument constructor, so Jackson can build each row before calling the setters.
		 */
		public SubList() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Write order must match the read order in SubList(Parcel).
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.patientId);
			dest.writeString(this.name);
			dest.writeString(this.doctorName);
		}

		/**
		 * Reads patientId, name and doctorName in the same order writeToParcel wrote them;
		 * swapping any two reads would swap those values.
		 */
		protected SubList(Parcel in) {
			this.patientId = in.readString();
			this.name = in.readString();
			this.doctorName = in.readString();
		}

		public static final Creator<SubList> CREATOR = new Creator<SubList>() {
			@Override
			public SubList createFromParcel(Parcel source) {
				return new SubList(source);
			}

			@Override
			public SubList[] newArray(int size) {
				// Gives an array of the requested size with all slots null.
				return new SubList[size];
			}
		};
	}

}
