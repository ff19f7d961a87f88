/*
 * Serializable public-field record of one comment between two MsgUserVo users, with a time.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

public class NoticeCommentVo implements Serializable {
	public String id;
	public String content;
	public String message;
	public MsgUserVo to;
	public MsgUserVo from;
	public long time;
}
