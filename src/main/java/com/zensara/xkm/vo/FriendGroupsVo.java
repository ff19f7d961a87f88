/*
 * Response on top of BaseVo holding a list of FriendGroup entries, null until set.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.FriendGroup;

import java.util.List;

public class FriendGroupsVo extends BaseVo {

	private List<FriendGroup> groups;

	public List<FriendGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<FriendGroup> groups) {
		this.groups = groups;
	}

}
