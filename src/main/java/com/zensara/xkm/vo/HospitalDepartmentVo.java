/*
 * Serializable request holder whose eleven fields are set one by one through setters and read back
 * through getters, with no checks between them; hospital and department sit beside extraHospital
 * and extraDepartment.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

/**
 * Request to create, certify or invite a department; hospital and department are dictionary ids or
 * the typed names.
 */
public class HospitalDepartmentVo implements Serializable {

	private String doctorId;
	private String phone;
	/**
	 * The password is stored as given, both in memory and in any serialized form of this object.
	 */
	private String password;
	private String hospital;
	private String department;
	private String extraHospital;
	private String extraDepartment;
	private String creator;
	/**
	 * A raw int that reads 0 until set; this class fixes no meaning for it.
	 */
	private int type;
	private String certificationInfo;
	/**
	 * Spelled all lower case and separate from the department field.
	 */
	private String departid;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getExtraHospital() {
		return extraHospital;
	}

	public void setExtraHospital(String extraHospital) {
		this.extraHospital = extraHospital;
	}

	public String getExtraDepartment() {
		return extraDepartment;
	}

	public void setExtraDepartment(String extraDepartment) {
		this.extraDepartment = extraDepartment;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCertificationInfo() {
		return certificationInfo;
	}

	public void setCertificationInfo(String certificationInfo) {
		this.certificationInfo = certificationInfo;
	}

	public String getDepartid() {
		return departid;
	}

	/**
	 * Named setdepartid rather than setDepartid; calling code must use that exact spelling.
	 */
	public void setdepartid(String departid) {
		this.departid = departid;
	}

}
