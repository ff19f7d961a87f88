/*
 * Response holder that adds a list of PlanItem entries to the fields of BaseVo.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.entity.PlanItem;

import java.util.List;

public class PlanItemsVo extends BaseVo {

	private List<PlanItem> items;

	public List<PlanItem> getItems() {
		return items;
	}

	public void setItems(List<PlanItem> items) {
		this.items = items;
	}

}
