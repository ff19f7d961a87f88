/*
 * Five values set independently by setters; nothing here ties the lists together, so the consumer
 * applies users and groups, removes dels and groupdels, and keeps time itself.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.DeptMembersInfo;

import java.util.List;

/**
 * Members changed since a timeline: users and groups to store, dels and groupdels to remove, time
 * the new timeline.
 */
public class GetMembersVo extends BaseVo {

	private List<DeptMembersInfo> users;
	private List<GroupModel> groups;
	/**
	 * dels and groupdels are plain id strings, not objects; any list stays null when the input
	 * omits it, so check before iterating.
	 */
	private List<String> dels;
	private List<String> groupdels;
	/**
	 * Reads 0 when absent.
	 */
	private long time;

	public List<DeptMembersInfo> getUsers() {
		return users;
	}

	public void setUsers(List<DeptMembersInfo> users) {
		this.users = users;
	}

	public List<GroupModel> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupModel> groups) {
		this.groups = groups;
	}

	public List<String> getDels() {
		return dels;
	}

	public void setDels(List<String> dels) {
		this.dels = dels;
	}

	public List<String> getGroupdels() {
		return groupdels;
	}

	public void setGroupdels(List<String> groupdels) {
		this.groupdels = groupdels;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
