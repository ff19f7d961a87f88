/*
 * Response on top of BaseVo pairing a list of ContentInfoVo items with one department string; the
 * list is null until set and stored by reference.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class ContentListVo extends BaseVo {

	private List<ContentInfoVo> contents;
	private String depart;

	public List<ContentInfoVo> getContents() {
		return contents;
	}

	public void setContents(List<ContentInfoVo> contents) {
		this.contents = contents;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

}
