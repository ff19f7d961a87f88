/*
 * Persists one notice row in the xkm_notices table through ActiveAndroid's @Table and @Column
 * mapping, extends XkmPo and is Serializable. Each column is a public field that is also reachable
 * through a getter and setter. Only setUpdatetime adds logic, turning a zero timestamp into the
 * current time.
 */
package com.zensara.xkm.ui.db.po;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "xkm_notices")
public class NoticesPo extends XkmPo implements Serializable{
	/**
	 * Fixed serialization version that Java serialization compares when reading objects back, so
	 * it stays 1 unless old serialized notices are meant to stop loading.
	 */
	private static final long serialVersionUID = 1L;
	
	@Column(name="content")
	public String content;
	
	/**
	 * The Java field is status but the column is sendstatus, so raw queries must use the column
	 * name.
	 */
	@Column(name="sendstatus")
	public int status;
	
	@Column(name="ntype")
	public String ntype;
	
	@Column(name="updatetime")
	public long updatetime;
	
	@Column(name="userId")
	public String userId;
	
	@Column(name="departId")
	public String departId;
	
	@Column(name="isRead")
	public boolean isRead;
	
	/**
	 * Field isHasNewComment maps to column hasnew_comment, not to its own name.
	 */
	@Column(name="hasnew_comment")
	public boolean isHasNewComment;
	
	@Column(name="opertType")
	public int opertType;
	
	@Column(name="parentMsgId")
	public String parentMsgId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	/**
	 * Zero is treated as unset: setUpdatetime(0) stores System.currentTimeMillis(), while any
	 * non-zero value, negatives included, is stored unchanged. Assigning the public field directly
	 * skips this rule.
	 */
	public void setUpdatetime(long updatetime) {
		if (updatetime!=0){
			this.updatetime = updatetime;
		} else {
			this.updatetime = System.currentTimeMillis();
		}
	}

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getParentMsgId() {
		return parentMsgId;
	}

	public void setParentMsgId(String parentMsgId) {
		this.parentMsgId = parentMsgId;
	}

}
