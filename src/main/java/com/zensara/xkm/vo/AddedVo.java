/*
 * A server reply that adds one add flag to BaseVo's responseMsg.
 */
package com.zensara.xkm.vo;

public class AddedVo extends BaseVo {

	private boolean add;

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

}
