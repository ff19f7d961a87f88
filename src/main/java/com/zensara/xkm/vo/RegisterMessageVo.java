/*
 * Wraps the registration records, held in the list named departs, on top of BaseVo; the list is
 * null until set.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.RegisterMessage;

import java.util.List;

/**
 * 挂号信息
 */
public class RegisterMessageVo extends BaseVo{
	private List<RegisterMessage> departs;

	public List<RegisterMessage> getDeparts() {
		return departs;
	}

	public void setDeparts(List<RegisterMessage> departs) {
		this.departs = departs;
	}
}
