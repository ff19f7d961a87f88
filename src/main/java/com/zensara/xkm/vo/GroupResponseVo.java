/*
 * Response on top of BaseVo with a list of GroupModel rows and a long time; groups stays null and
 * time 0 until set.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.db.model.GroupModel;

import java.util.List;

public class GroupResponseVo extends BaseVo {

	private List<GroupModel> groups;
	private long time;

	public List<GroupModel> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupModel> groups) {
		this.groups = groups;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
