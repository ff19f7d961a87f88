/*
 * Groups the AuthorityMember entries found under one name in the server's JSON. JSON keys the
 * class lacks are ignored, and person stays null if the key is missing.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorityType {

	private String name;
	private List<AuthorityMember> person;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AuthorityMember> getPerson() {
		return person;
	}

	public void setPerson(List<AuthorityMember> person) {
		this.person = person;
	}

}
