/*
 * Request holder pairing a doctor id and a department id with a list of ContactBean users; the
 * list is stored by reference and null until set.
 */
package com.zensara.xkm.vo;

import cynodex.com.tools.contact.ContactBean;

import java.util.List;

public class InviteMembersVo {

	private String doctorId;
	private String departmentId;
	private List<ContactBean> users;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public List<ContactBean> getUsers() {
		return users;
	}

	public void setUsers(List<ContactBean> users) {
		this.users = users;
	}

}
