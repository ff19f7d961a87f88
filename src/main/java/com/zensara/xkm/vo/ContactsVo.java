/*
 * Response bean wrapping a single list of ContactItem entries under users.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class ContactsVo extends BaseVo {
	private List<ContactItem> users;

	public List<ContactItem> getUsers() {
		return users;
	}

	public void setUsers(List<ContactItem> users) {
		this.users = users;
	}
}
