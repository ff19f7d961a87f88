/*
 * Describes one authority that can be granted and passes it between Android components as a
 * Parcelable. The parcel holds name, note, resIcon and access in that order, and the private
 * Parcel constructor reads them back in the same order.
 */
package com.zensara.xkm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An authority that can be granted: access is its bit, resIcon the icon shown.
 */
public class AuthorityEntity implements Parcelable {

	private String name;
	private String note;
	private int resIcon;
	private int access;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getResIcon() {
		return resIcon;
	}

	public void setResIcon(int resIcon) {
		this.resIcon = resIcon;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public AuthorityEntity() {
	}

	/**
	 * The reads must follow the order of writeToParcel: two strings, then two ints. Swapping any
	 * pair would silently put values in the wrong fields.
	 */
	private AuthorityEntity(Parcel in) {
		name = in.readString();
		note = in.readString();
		resIcon = in.readInt();
		access = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(note);
		dest.writeInt(resIcon);
		dest.writeInt(access);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild the object, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Creator<AuthorityEntity> CREATOR = new Creator<AuthorityEntity>() {
		@Override
		public AuthorityEntity createFromParcel(Parcel source) {
			return new AuthorityEntity(source);
		}

		@Override
		public AuthorityEntity[] newArray(int size) {
			return new AuthorityEntity[size];
		}
	};
}
