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

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SubList implements Parcelable {

		private String patientId;
		private String noteId;
		private String name;
		private String sex;
		private long age;
		private String hosid;
		private long intime;
		private String note;
		private String doctorId;
		private String doctorName;
		private String superiorId;

		public String getPatientId() {
			return patientId;
		}

		public void setPatientId(String patientId) {
			this.patientId = patientId;
		}

		public String getNoteId() {
			return noteId;
		}

		public void setNoteId(String noteId) {
			this.noteId = noteId;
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

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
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
			dest.writeString(this.noteId);
			dest.writeString(this.name);
			dest.writeString(this.sex);
			dest.writeLong(this.age);
			dest.writeString(this.hosid);
			dest.writeLong(this.intime);
			dest.writeString(this.note);
			dest.writeString(this.doctorId);
			dest.writeString(this.doctorName);
			dest.writeString(this.superiorId);
		}

		protected SubList(Parcel in) {
			this.patientId = in.readString();
			this.noteId = in.readString();
			this.name = in.readString();
			this.sex = in.readString();
			this.age = in.readLong();
			this.hosid = in.readString();
			this.intime = in.readLong();
			this.note = in.readString();
			this.doctorId = in.readString();
			this.doctorName = in.readString();
			this.superiorId = in.readString();
		}

		public static final Creator<SubList> CREATOR = new Creator<SubList>() {
			@Override
			public SubList createFromParcel(Parcel source) {
				return new SubList(source);
			}

			@Override
			public SubList[] newArray(int size) {
				return new SubList[size];
			}
		};
	}

}
