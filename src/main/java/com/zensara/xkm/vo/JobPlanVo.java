package com.zensara.xkm.vo;

import com.zensara.xkm.entity.JobPlanEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A department's work plan for the week of time (yyyyMMdd); range lists the Mondays that have
 * plans.
 */
public class JobPlanVo extends BaseVo implements Serializable {

	private String time;
	private List<String> range;
	private List<JobPlanEntity> nurses;
	private String note;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<String> getRange() {
		return range;
	}

	public void setRange(List<String> range) {
		this.range = range;
	}

	public List<JobPlanEntity> getNurses() {
		return nurses;
	}

	public void setNurses(List<JobPlanEntity> nurses) {
		this.nurses = nurses;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
