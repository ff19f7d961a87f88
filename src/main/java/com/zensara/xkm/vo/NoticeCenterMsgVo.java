/*
 * Unknown JSON keys are skipped. Here from is a plain string, unlike in MsgNotice where it is a
 * MsgUserVo, and type uses the same NoticeType enum.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A pushed notice: message holds its details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeCenterMsgVo {

	private String id;
	private NoticeType type;
	private String from;
	private String departId;
	/**
	 * Reads 0 when absent.
	 */
	private long time;
	/**
	 * A nested NCMessageVo object, not text.
	 */
	private NCMessageVo message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public NoticeType getType() {
		return type;
	}

	public void setType(NoticeType type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public NCMessageVo getMessage() {
		return message;
	}

	public void setMessage(NCMessageVo message) {
		this.message = message;
	}

}
