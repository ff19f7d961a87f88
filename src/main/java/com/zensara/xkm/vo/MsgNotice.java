/*
 * Notice holder parsed from JSON, carrying the sender, the receivers, a confirmation summary,
 * comments and deletions; unknown keys are skipped. Its natural order puts larger time values
 * first, so sorting a list of notices gives the newest first, and two notices with equal time
 * compare as 0 whatever their ids.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A notice as the server sends it; message is the JSON text of the notice body.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgNotice implements Serializable, Comparable<MsgNotice> {

	private String id;
	/**
	 * The NoticeType enum; an unrecognised value in incoming JSON is handled by the mapper's enum
	 * rules, not here.
	 */
	private NoticeType type;
	private MsgUserVo from;
	private List<MsgUserVo> to;
	private String departId;
	private String message;
	private boolean flag;
	/**
	 * Holds the totals and the list of confirmers.
	 */
	private NoticeSureVo sure;
	private List<CommonContent> comments;
	/**
	 * Drives the ordering in compareTo and reads 0 when absent, so notices without a time sort
	 * last.
	 */
	private long time;
	private List<String> dels;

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

	public MsgUserVo getFrom() {
		return from;
	}

	public void setFrom(MsgUserVo from) {
		this.from = from;
	}

	public List<MsgUserVo> getTo() {
		return to;
	}

	public void setTo(List<MsgUserVo> to) {
		this.to = to;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public NoticeSureVo getSure() {
		return sure;
	}

	public void setSure(NoticeSureVo sure) {
		this.sure = sure;
	}

	public List<CommonContent> getComments() {
		return comments;
	}

	public void setComments(List<CommonContent> comments) {
		this.comments = comments;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<String> getDels() {
		return dels;
	}

	public void setDels(List<String> dels) {
		this.dels = dels;
	}

	/**
	 * Newer notices first.
	 */
	@Override
	public int compareTo(MsgNotice another) {
		// Compares explicitly rather than subtracting, so far-apart long times cannot overflow an
		// int; for example, time 200 against 100 gives -1, placing the 200 notice first.
		return time == another.time ? 0 : (time > another.time ? -1 : 1);
	}
}
