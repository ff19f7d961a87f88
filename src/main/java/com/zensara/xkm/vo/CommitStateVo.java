package com.zensara.xkm.vo;

/**
 * add tells whether the week was committed; date is "yyyyMMdd".
 */
public class CommitStateVo extends BaseVo {

	private boolean add;
	private String date;

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
