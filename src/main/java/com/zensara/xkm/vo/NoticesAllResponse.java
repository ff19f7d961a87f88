/*
 * Response bean mapping each string key to a LinkedList of MsgNotice entries, held as given.
 */
package com.zensara.xkm.vo;

import java.util.LinkedList;
import java.util.Map;

public class NoticesAllResponse extends BaseVo {
	private Map<String, LinkedList<MsgNotice>> notices;

	public Map<String, LinkedList<MsgNotice>> getNotices() {
		return notices;
	}

	public void setNotices(Map<String, LinkedList<MsgNotice>> notices) {
		this.notices = notices;
	}
	
}
