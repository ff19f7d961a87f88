/*
 * Holds a userId, a departId and an int acl value; it only stores and returns them.
 */
package com.zensara.xkm.vo;

public class AccessVo {

	private String userId;
	private String departId;
	private int acl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public int getAcl() {
		return acl;
	}

	public void setAcl(int acl) {
		this.acl = acl;
	}

}
