/*
 * Serializable public-field record of one department notice. It holds title, content, owner,
 * images as ImageItem objects and as URL strings, recipients, confirmation state, read and comment
 * flags, replies and two timestamps; unknown JSON properties are ignored when read.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DepartMentNoticesVo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization compares this constant instead of computing one from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	public String sid;
	public NoticeSureVo sure;
	public String title;
	public String content;
	public MsgUserVo owner;
	public List<ImageItem> imageItems;
	public List<String> imageUrls;
	public String departId;
	public boolean isNeedConfirm;
	public List<MsgUserVo> toUsers;
	public long createTime;
	public long updatetime;
	public boolean isHaveRead; // 是否已读
	public boolean isHaveNewComment;// 是否有新评论
	public int confirmTotalNum;
	public List<ReplyCommentVo> replayComment;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
