/*
 * Maps a group of people to a row of the xkm_group table and to the server's JSON, and lets it
 * travel between Android components as a Parcelable. JSON keys this class lacks are ignored. The
 * parcel holds groupId, name, owner and the type's constant name, in that order, which
 * GroupModel(Parcel) reads back the same way.
 */
package com.zensara.xkm.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A group of doctors or patients; owner is the department (doctor groups) or the doctor (patient
 * groups). members come with the server's reply and are stored as GroupMemberModel rows.
 */
@Table(name = "xkm_group", id = "_id")
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupModel extends Model implements Parcelable {

	/**
	 * group_id is the table's unique key, and a clash is set to REPLACE: saving a second row with
	 * the same group id overwrites the stored row instead of failing.
	 */
	@Column(name = "group_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	private String groupId;
	@Column(name = "name")
	private String name;
	@Column(name = "owner")
	private String owner;
	@Column(name = "type")
	private GroupType type;
	private List<GroupMemberModel> members;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public GroupType getType() {
		return type;
	}

	public void setType(GroupType type) {
		this.type = type;
	}

	public List<GroupMemberModel> getMembers() {
		return members;
	}

	public void setMembers(List<GroupMemberModel> members) {
		this.members = members;
	}

	public GroupModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in GroupModel(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.groupId);
		dest.writeString(this.name);
		dest.writeString(this.owner);
		// A null type is written as a null string so that the reader can tell it apart from a
		// constant.
		dest.writeString(this.type == null ? null : this.type.name());
	}

	protected GroupModel(Parcel in) {
		this.groupId = in.readString();
		this.name = in.readString();
		this.owner = in.readString();
		String typeName = in.readString();
		// valueOf throws IllegalArgumentException if the name is not a GroupType constant, so
		// renaming or removing a constant breaks reading parcels written with the old name.
		this.type = typeName == null ? null : GroupType.valueOf(typeName);
	}

	public static final Creator<GroupModel> CREATOR = new Creator<GroupModel>() {
		@Override
		public GroupModel createFromParcel(Parcel source) {
			return new GroupModel(source);
		}

		@Override
		public GroupModel[] newArray(int size) {
			return new GroupModel[size];
		}
	};

	public enum GroupType {
		ALL, DOCTOR, PATIENT
	}
}
