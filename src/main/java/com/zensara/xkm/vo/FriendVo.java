/*
 * Plain holder, not a BaseVo, for three strings: an id, a friend id and a department id, each null
 * until set.
 */
package com.zensara.xkm.vo;

public class FriendVo {

	private String id;
	private String friendId;
	private String departId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

}
