/*
 * Carries a registration notice's department name and hospital. It is Serializable so the main
 * screen can read it from an Intent extra with getSerializableExtra.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterMessage implements Serializable {

	private String dptname;
	private String hospital;

	public String getDptname() {
		return dptname;
	}

	public void setDptname(String dptname) {
		this.dptname = dptname;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

}
