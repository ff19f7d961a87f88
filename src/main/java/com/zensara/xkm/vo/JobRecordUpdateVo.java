/*
 * Plain bean carrying one list of JobRecordUpdateEntity under extras, with no Jackson annotations
 * and no base class.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.JobRecordUpdateEntity;

import java.util.List;

public class JobRecordUpdateVo {
	private List<JobRecordUpdateEntity> extras;

	public List<JobRecordUpdateEntity> getExtras() {
		return extras;
	}

	public void setExtras(List<JobRecordUpdateEntity> extras) {
		this.extras = extras;
	}

}
