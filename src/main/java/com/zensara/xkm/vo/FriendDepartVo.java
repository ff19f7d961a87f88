/*
 * Response bean wrapping one list of DepartVo records under departs.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class FriendDepartVo extends BaseVo {
	private List<DepartVo> departs;

	public List<DepartVo> getDeparts() {
		return departs;
	}

	public void setDeparts(List<DepartVo> departs) {
		this.departs = departs;
	}
}
