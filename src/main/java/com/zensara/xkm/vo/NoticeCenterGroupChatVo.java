/*
 * Adds a lastmsg string, with getter and setter, to NoticeCentersVo.
 */
package com.zensara.xkm.vo;

public class NoticeCenterGroupChatVo extends NoticeCentersVo {

	private String lastmsg;

	public String getLastmsg() {
		return lastmsg;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

}
