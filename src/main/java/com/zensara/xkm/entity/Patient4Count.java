/*
 * Holds the short form of a patient used for counts, filled from JSON and able to travel between
 * Android components as a Parcelable. Jackson builds it through the no-argument constructor and
 * the setters. Unparcelling goes through CREATOR and the Parcel constructor, which reads the seven
 * fields in the exact order writeToParcel wrote them. Unknown JSON keys are skipped rather than
 * failing the parse.
 */
package com.zensara.xkm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Patient4Count implements Parcelable {

	private String id;
	private String name;
	private String icon;
	private String bed;
	private int out;
	private long time;
	private boolean logon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public int getOut() {
		return out;
	}

	public void setOut(int out) {
		this.out = out;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public Patient4Count() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in Patient4Count(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeString(this.bed);
		dest.writeInt(this.out);
		dest.writeLong(this.time);
		// logon is written as one byte, 1 or 0, and read back as true for any nonzero byte; it
		// stays last so the read order matches.
		dest.writeByte(logon ? (byte) 1 : (byte) 0);
	}

	protected Patient4Count(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.icon = in.readString();
		this.bed = in.readString();
		this.out = in.readInt();
		this.time = in.readLong();
		this.logon = in.readByte() != 0;
	}

	/**
	 * Android looks up this public static field by name to rebuild instances, for example from an
	 * Intent extra. Removing or renaming it breaks unparcelling.
	 */
	public static final Creator<Patient4Count> CREATOR = new Creator<Patient4Count>() {
		@Override
		public Patient4Count createFromParcel(Parcel source) {
			return new Patient4Count(source);
		}

		@Override
		public Patient4Count[] newArray(int size) {
			return new Patient4Count[size];
		}
	};
}
