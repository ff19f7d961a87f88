/*
 * Holds a department's registration state as the server reports it, together with the login
 * details in login. status is an int that stays 0 when the JSON leaves it out.
 */
package com.zensara.xkm.entity;

import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.LoginerInfoVo;

/**
 * Registration state of a department: status 2 means the certification failed (reason says why).
 */
public class DeptRegisterInfo extends BaseVo {

	private String id;
	private String name;
	private int status;
	private String reason;
	/**
	 * login holds a LoginerInfoVo object as it is and is not filled in by this class.
	 */
	private LoginerInfoVo login;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public LoginerInfoVo getLogin() {
		return login;
	}

	public void setLogin(LoginerInfoVo login) {
		this.login = login;
	}

}
