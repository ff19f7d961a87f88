/*
 * Maps one department member both to a row of the xkm_doctor table and to the JSON the server
 * sends. It also passes between screens as a Parcelable. Two derived ordering values are set as
 * side effects of the setters: setName fills sortOrder and setType fills order. Anything that sets
 * name or type through its setter, Jackson included, gets them kept current. Parceling writes and
 * reads the fields directly, so the derived values travel as they were stored.
 */
package com.zensara.xkm.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.entity.CharacterParser;

/**
 * A member of a department, stored per department (doctor_id and depart_id are the row's key).
 * JSON "id" is the doctor's id. Setting the name sets sortOrder (the code of the name's first
 * pinyin letter, 200 for others); setting the type sets _order, which puts the directors and the
 * head nurse first.
 */
@Table(name = "xkm_doctor", id = "_id")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorModel extends Model implements Parcelable {

	/**
	 * doctor_id and depart_id form the unique group "key". Saving a second row with the same pair
	 * replaces the earlier row rather than failing. The same doctor in two departments keeps two
	 * rows.
	 */
	@Column(name = "doctor_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	@JsonProperty("id")
	private String doctorId;
	@Column(name = "depart_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	private String departId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	@Column(name = "phone")
	private String phone;
	@Column(name = "im_id")
	private String imid;
	@Column(name = "type")
	private int type;
	@Column(name = "access")
	private int access;
	@Column(name = "logon")
	private boolean logon;
	@Column(name = "number")
	private int number;
	@Column(name = "sort_order")
	private int sortOrder;
	@Column(name = "_order")
	private int order;
	@Column(name = "allotted")
	private boolean allotted;
	@Column(name = "admin")
	private boolean admin;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Overwrites sortOrder each time, so a value set earlier through setSortOrder is lost.
		this.name = name;
		String letter = CharacterParser.getInstance().getSortLetter(name);
		// A sort letter "#" gives 200; any other gives its first character's code, so "A" gives
		// 65. Names that don't start with a letter therefore sort after A to Z.
		sortOrder = "#".equals(letter) ? 200 : letter.charAt(0);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public int getType() {
		return type;
	}

	/**
	 * Overwrites order each time the type changes.
	 */
	public void setType(int type) {
		this.type = type;
		// 大科主任, 科主任 and 护士长 (30, 31, 32) come first, in that order; everyone else after.
		order = type >= RoleType.CHAIRMAN_SUPER && type <= RoleType.NURSE_MASTER
				? type - RoleType.CHAIRMAN_SUPER : 10;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isAllotted() {
		return allotted;
	}

	public void setAllotted(boolean allotted) {
		this.allotted = allotted;
	}

	public DoctorModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in DoctorModel(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.doctorId);
		dest.writeString(this.departId);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeString(this.phone);
		dest.writeString(this.imid);
		dest.writeInt(this.type);
		dest.writeInt(this.access);
		// Booleans travel as one byte, 1 or 0, and are read back as true for any non-zero value.
		dest.writeByte(logon ? (byte) 1 : (byte) 0);
		dest.writeInt(this.number);
		dest.writeInt(this.sortOrder);
		dest.writeInt(this.order);
		dest.writeByte(allotted ? (byte) 1 : (byte) 0);
		dest.writeByte(admin ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads in the same order as writeToParcel and assigns the fields directly without the
	 * setters. sortOrder and order are therefore taken as written, not recomputed from name and
	 * type.
	 */
	protected DoctorModel(Parcel in) {
		this.doctorId = in.readString();
		this.departId = in.readString();
		this.name = in.readString();
		this.icon = in.readString();
		this.phone = in.readString();
		this.imid = in.readString();
		this.type = in.readInt();
		this.access = in.readInt();
		this.logon = in.readByte() != 0;
		this.number = in.readInt();
		this.sortOrder = in.readInt();
		this.order = in.readInt();
		this.allotted = in.readByte() != 0;
		this.admin = in.readByte() != 0;
	}

	/**
	 * Used by Android to rebuild instances from a Parcel and to size arrays of them.
	 */
	public static final Creator<DoctorModel> CREATOR = new Creator<DoctorModel>() {
		@Override
		public DoctorModel createFromParcel(Parcel source) {
			return new DoctorModel(source);
		}

		@Override
		public DoctorModel[] newArray(int size) {
			return new DoctorModel[size];
		}
	};
}
