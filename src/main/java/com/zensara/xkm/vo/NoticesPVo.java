/*
 * Unknown keys are skipped during that round trip, so fields that NoticesPo has and this class
 * lacks are dropped rather than failing. Four fields are public, while the rest are private behind
 * accessors.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A stored notice as read back from NoticesPo (copied by a JSON round trip, so the names match).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticesPVo {

	private String sid;
	public String content;
	/**
	 * Kept as a string, not as a NoticeType enum.
	 */
	private String ntype;
	/**
	 * Reads 0 when absent.
	 */
	public long updatetime;
	private String departId;
	/**
	 * isRead and isHasNewComment are public and also have is- getters and setIs- setters.
	 */
	public boolean isRead;
	public boolean isHasNewComment;
	/**
	 * A raw int that reads 0 when absent.
	 */
	private int opertType;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNtype() {
		return ntype;
	}

	public void setNtype(String ntype) {
		this.ntype = ntype;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isHasNewComment() {
		return isHasNewComment;
	}

	public void setIsHasNewComment(boolean isHasNewComment) {
		this.isHasNewComment = isHasNewComment;
	}

	public int getOpertType() {
		return opertType;
	}

	public void setOpertType(int opertType) {
		this.opertType = opertType;
	}

}
