/*
 * Holds one person listed under an authority, read from the server's JSON and passed between
 * Android components as a Parcelable. The parcel holds id, name, icon, type and access in that
 * order, and AuthorityMember(Parcel) reads them back in the same order.
 */
package com.zensara.xkm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON keys that have no matching property are skipped instead of failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorityMember implements Parcelable {

	private String id;
	private String name;
	private String icon;
	private int type;
	private int access;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public AuthorityMember() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in AuthorityMember(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeInt(this.type);
		dest.writeInt(this.access);
	}

	/**
	 * The read order must match writeToParcel exactly: three strings, then two ints.
	 */
	protected AuthorityMember(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.icon = in.readString();
		this.type = in.readInt();
		this.access = in.readInt();
	}

	/**
	 * Android uses this CREATOR field to rebuild members from a parcel and to create arrays of
	 * them.
	 */
	public static final Creator<AuthorityMember> CREATOR = new Creator<AuthorityMember>() {
		@Override
		public AuthorityMember createFromParcel(Parcel source) {
			return new AuthorityMember(source);
		}

		@Override
		public AuthorityMember[] newArray(int size) {
			return new AuthorityMember[size];
		}
	};
}
