/*
 * Response on top of BaseVo holding a list of id-and-name pairs in the nested Data type, which
 * skips unknown JSON keys on each entry.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class HsptAndDeptDataVo extends BaseVo {

	/**
	 * Null until set; stored by reference.
	 */
	private List<Data> datas;

	public List<Data> getDatas() {
		return datas;
	}

	public void setDatas(List<Data> datas) {
		this.datas = datas;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
