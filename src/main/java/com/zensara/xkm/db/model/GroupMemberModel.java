/*
 * Maps one row of xkm_group_member, linking a user id to a group id, and is read from the server's
 * JSON with unknown keys ignored. The pair of user id and group id is the row's key.
 */
package com.zensara.xkm.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Membership of a user (doctor or patient) in a group; admin marks the group's leader.
 */
@Table(name = "xkm_group_member", id = "_id")
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMemberModel extends Model {

	/**
	 * user_id and group_id together form the unique group "key". Saving a membership again for the
	 * same user and group replaces the old row, so a user appears at most once per group.
	 */
	@Column(name = "user_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	private String userId;
	@Column(name = "group_id", uniqueGroups = {"key"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
	private String groupId;
	@Column(name = "owner")
	private String owner;
	@Column(name = "admin")
	private boolean admin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

}
