/*
 * Holder on top of BaseVo for a department's details: the leaders in head, a count, several text
 * fields, a phone, an address and a url. Leaders use the nested Leader type, whose public fields
 * Jackson can fill directly.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class DepartmentVo extends BaseVo {

	/**
	 * Stored by reference and null until set, so callers must check before iterating.
	 */
	private List<Leader> head;
	/**
	 * Reads 0 until set.
	 */
	private int number;
	private String intro;
	private String honor;
	private String tech;
	private String phone;
	private String address;
	private String url;

	public List<Leader> getHead() {
		return head;
	}

	public void setHead(List<Leader> head) {
		this.head = head;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHonor() {
		return honor;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}

	public String getTech() {
		return tech;
	}

	public void setTech(String tech) {
		this.tech = tech;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Unknown JSON keys inside each leader object are skipped; the outer class has no such
	 * annotation, so its unknown keys follow the mapper's own setting.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Leader {

		public String id;
		public String name;
		public String icon;

	}

}
