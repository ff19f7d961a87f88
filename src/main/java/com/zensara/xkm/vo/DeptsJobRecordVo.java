/*
 * Response bean with a single list of NurseExtras; when serialized, a null list is omitted rather
 * than written as null.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zensara.xkm.entity.NurseExtras;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeptsJobRecordVo extends BaseVo {

	private List<NurseExtras> nurses;

	public List<NurseExtras> getNurses() {
		return nurses;
	}

	public void setNurses(List<NurseExtras> nurses) {
		this.nurses = nurses;
	}

}
