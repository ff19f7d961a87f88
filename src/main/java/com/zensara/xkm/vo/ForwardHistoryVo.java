/*
 * Serializable bean recording who forwarded something, when, and what content, each through plain
 * getters and setters. Unknown JSON properties are skipped on reading.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForwardHistoryVo implements Serializable {
	private String forwardPersonName;
	/**
	 * A long, so it is 0 when never set or absent from the JSON.
	 */
	private long forwardTime;
	private String forwardContent;

	public String getForwardPersonName() {
		return forwardPersonName;
	}

	public void setForwardPersonName(String forwardPersonName) {
		this.forwardPersonName = forwardPersonName;
	}

	public long getForwardTime() {
		return forwardTime;
	}

	public void setForwardTime(long forwardTime) {
		this.forwardTime = forwardTime;
	}

	public String getForwardContent() {
		return forwardContent;
	}

	public void setForwardContent(String forwardContent) {
		this.forwardContent = forwardContent;
	}

}
