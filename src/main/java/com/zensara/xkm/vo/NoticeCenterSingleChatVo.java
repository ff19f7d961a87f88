/*
 * Adds a lastmsg string, with getter and setter, to NoticeCentersVo as a separate type.
 */
package com.zensara.xkm.vo;

public class NoticeCenterSingleChatVo extends NoticeCentersVo {
	private String lastmsg;

	public String getLastmsg() {
		return lastmsg;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

}
