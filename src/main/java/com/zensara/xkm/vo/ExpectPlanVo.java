/*
 * Response on top of BaseVo pairing an id with a list of ExpectPlanModel rows named hopes; the
 * list is kept by reference.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.db.model.ExpectPlanModel;

import java.util.List;

public class ExpectPlanVo extends BaseVo {

	private String id;
	private List<ExpectPlanModel> hopes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ExpectPlanModel> getHopes() {
		return hopes;
	}

	public void setHopes(List<ExpectPlanModel> hopes) {
		this.hopes = hopes;
	}

}
