/*
 * Holds just one name string, with no other state or behaviour.
 */
package com.zensara.xkm.vo;

public class GroupNameOnly {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
