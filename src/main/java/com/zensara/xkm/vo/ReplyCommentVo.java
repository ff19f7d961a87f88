/*
 * Holds the content and message texts, two MsgUserVo parties named from and to, and a long time
 * value. It is Serializable, and Jackson skips unknown JSON keys when reading it.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplyCommentVo implements Serializable {

	/**
	 * Fields are public and also have accessors, so callers may read or set them either way.
	 */
	public String content;
	public String message;
	public MsgUserVo from;
	public MsgUserVo to;
	/**
	 * Primitive long, so time reads 0 when the JSON has no such key.
	 */
	public long time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MsgUserVo getFrom() {
		return from;
	}

	public void setFrom(MsgUserVo from) {
		this.from = from;
	}

	public MsgUserVo getTo() {
		return to;
	}

	public void setTo(MsgUserVo to) {
		this.to = to;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
