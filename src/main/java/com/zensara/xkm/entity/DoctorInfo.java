/*
 * Holds the fields of a doctor's profile as the server sends them. The class only stores the
 * values and works out nothing from them. It is Serializable, and the fields it declares are all
 * strings and primitives.
 */
package com.zensara.xkm.entity;

import com.zensara.xkm.vo.BaseVo;

import java.io.Serializable;

/**
 * A doctor's card; age is the birth time in ms, worktime the JSON text of the office times.
 */
public class DoctorInfo extends BaseVo implements Serializable {

	/**
	 * Every String field is null and every number is 0 until it is set, and nothing here checks or
	 * derives any of them.
	 */
	private String id;
	private String name;
	private String icon;
	private String phone;
	private String sex;
	/**
	 * Because age is held as a time rather than as years, anyone showing it must compute the years
	 * from it.
	 */
	private long age;
	private String hospital;
	private String departId;
	private String departName;
	/**
	 * number and type are plain ints that stay 0 when the JSON leaves them out.
	 */
	private int number;
	private int type;
	/**
	 * title, stitle, position and upper are free text stored as they are received.
	 */
	private String title;
	private String stitle;
	private String position;
	private String upper;
	private String resume;
	private String skill;
	/**
	 * worktime stays raw text; callers must parse it themselves, and this class never checks that
	 * it is valid JSON.
	 */
	private String worktime;
	private String school;
	private String degree;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getAge() {
		return age;
	}

	public void setAge(long age) {
		this.age = age;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStitle() {
		return stitle;
	}

	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUpper() {
		return upper;
	}

	public void setUpper(String upper) {
		this.upper = upper;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getWorktime() {
		return worktime;
	}

	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

}
