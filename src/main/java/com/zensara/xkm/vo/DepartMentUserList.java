/*
 * Response bean whose groups list starts as an empty ArrayList, so it is non-null until setGroups
 * is given null.
 */
package com.zensara.xkm.vo;

import java.util.ArrayList;
import java.util.List;

public class DepartMentUserList extends BaseVo {
	public List <DeptMembersGroup> groups = new ArrayList<DeptMembersGroup>();

	public List<DeptMembersGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<DeptMembersGroup> groups) {
		this.groups = groups;
	};
}
