/*
 * Response on top of BaseVo with a list of MsgNotice objects, a list of deleted id strings and a
 * long time; the lists stay null and time 0 until set.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class NoticesResponse extends BaseVo {

	private List<MsgNotice> notices;
	private List<String> dels;
	private long time;

	public List<MsgNotice> getNotices() {
		return notices;
	}

	public void setNotices(List<MsgNotice> notices) {
		this.notices = notices;
	}

	public List<String> getDels() {
		return dels;
	}

	public void setDels(List<String> dels) {
		this.dels = dels;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
