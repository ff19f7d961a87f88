package com.zensara.xkm.entity;

/**
 * Request to change one field (param) of a record to value.
 */
public class UpdateEntity {

	private String id;
	private String param;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
