/*
 * Serializable bean that pairs a group's im id and head icon with a user name, exposed only
 * through getters and setters that neither check nor transform the values.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

public class GroupHeader implements Serializable {

	private String gImId;
	private String gHeadIcon;
	private String userName;

	public String getgImId() {
		return gImId;
	}

	public void setgImId(String gImId) {
		this.gImId = gImId;
	}

	public String getgHeadIcon() {
		return gHeadIcon;
	}

	public void setgHeadIcon(String gHeadIcon) {
		this.gHeadIcon = gHeadIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
