/*
 * Response on top of BaseVo carrying a single list of disease strings, null until set.
 */
package com.zensara.xkm.vo;

import java.util.List;

public class DiseaseListVo extends BaseVo {

	private List<String> disease;

	public List<String> getDisease() {
		return disease;
	}

	public void setDisease(List<String> disease) {
		this.disease = disease;
	}

}
