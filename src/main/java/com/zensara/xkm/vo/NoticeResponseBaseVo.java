package com.zensara.xkm.vo;

/**
 * Reply to a sent notice: id is the server's notice id.
 */
public class NoticeResponseBaseVo extends BaseVo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
