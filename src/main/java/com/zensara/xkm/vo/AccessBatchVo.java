/*
 * Holds a list of entries, each pairing an id with an int access value; the class only stores and
 * returns them, with no checks.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class AccessBatchVo {

	private List<BatchEntity> users;

	public List<BatchEntity> getUsers() {
		return users;
	}

	public void setUsers(List<BatchEntity> users) {
		this.users = users;
	}

	public static class BatchEntity {

		private String id;
		private int access;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getAccess() {
			return access;
		}

		public void setAccess(int access) {
			this.access = access;
		}

	}

}
