/*
 * Holds one named group of friends, with its members parsed from the server's JSON and unknown
 * keys ignored. member stays null if the key is missing.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendGroup {

	private String name;
	private List<FriendMembers> member;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FriendMembers> getMember() {
		return member;
	}

	public void setMember(List<FriendMembers> member) {
		this.member = member;
	}

}
