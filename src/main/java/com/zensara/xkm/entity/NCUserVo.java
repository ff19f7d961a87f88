/*
 * Holds a user's name, phone and type from the server's JSON, ignoring unknown keys.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * type stays 0 if the JSON leaves it out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NCUserVo {

	private String name;
	private String phone;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
