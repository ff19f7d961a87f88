/*
 * Response on top of BaseVo pairing an id with a list of JobRecordModel rows named extras, kept by
 * reference.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.db.model.JobRecordModel;

import java.util.List;

public class JobRecordVo extends BaseVo {

	private String id;
	private List<JobRecordModel> extras;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<JobRecordModel> getExtras() {
		return extras;
	}

	public void setExtras(List<JobRecordModel> extras) {
		this.extras = extras;
	}

}
