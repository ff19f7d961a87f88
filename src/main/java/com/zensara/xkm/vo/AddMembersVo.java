package com.zensara.xkm.vo;

import java.util.List;

/**
 * Reply to an invitation: tribe is the department's IM tribe, errors the phones that were not
 * added.
 */
public class AddMembersVo extends BaseVo {

	private long tribe;
	private List<String> errors;

	public long getTribe() {
		return tribe;
	}

	public void setTribe(long tribe) {
		this.tribe = tribe;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

}
