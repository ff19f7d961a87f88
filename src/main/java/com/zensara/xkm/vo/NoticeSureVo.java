package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Confirmation state of a notice: num of total receivers have confirmed; sures lists them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeSureVo implements Serializable {

	private int total;
	private int num;
	private List<SureVo> sures;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<SureVo> getSures() {
		return sures;
	}

	public void setSures(List<SureVo> sures) {
		this.sures = sures;
	}

}
