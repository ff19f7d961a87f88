/*
 * Thirteen fields set independently through setters, with no derivation between them; for example,
 * unReadCount and isRead are both stored, and nothing here keeps them consistent.
 */
package com.zensara.xkm.vo;

import java.util.List;

/**
 * A row of the notice centre (a chat or a system notice).
 */
public class NoticeCentersVo {

	private String sid;
	private NoticeType noticeType;
	private String userName;
	private String headIcon;
	private String imId;
	/**
	 * A long that reads 0 until set, so 0 cannot be told apart from unset.
	 */
	private long tribeId;
	/**
	 * A list of GroupHeader entries kept by reference, null until set.
	 */
	private List<GroupHeader> groupHeaders;
	/**
	 * lastMsg and commonMsg are two separate text fields; nothing here chooses between them.
	 */
	private String lastMsg;
	private String commonMsg;
	private String sourceFrom;
	/**
	 * Reads 0 until set.
	 */
	private long time;
	/**
	 * An int with no lower bound enforced here.
	 */
	private int unReadCount;
	private boolean isRead;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public NoticeType getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(NoticeType noticeType) {
		this.noticeType = noticeType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public long getTribeId() {
		return tribeId;
	}

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	public List<GroupHeader> getGroupHeaders() {
		return groupHeaders;
	}

	public void setGroupHeaders(List<GroupHeader> groupHeaders) {
		this.groupHeaders = groupHeaders;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getCommonMsg() {
		return commonMsg;
	}

	public void setCommonMsg(String commonMsg) {
		this.commonMsg = commonMsg;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

}
