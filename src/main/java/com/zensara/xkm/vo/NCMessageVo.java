/*
 * Details of a pushed notice, embedded as NoticeCenterMsgVo's message: message and reply ids,
 * title and content, department, doctor and patient ids, an access int, login info, opertType and
 * an invited user. Unknown JSON keys are skipped.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NCMessageVo {

	/**
	 * id, msgId and replyMsgId are three distinct string fields; nothing here links them.
	 */
	private String id;
	private String msgId;
	private String replyMsgId;
	private String title;
	private String content;
	private String departId;
	private String doctorId;
	private String patientId;
	/**
	 * access and opertType are raw ints that read 0 when absent, with no range checks here.
	 */
	private int access;
	/**
	 * login and user are nested LoginerInfoVo and InviteMembersNCVo objects, null when absent.
	 */
	private LoginerInfoVo login;
	private int opertType;
	private InviteMembersNCVo user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getReplyMsgId() {
		return replyMsgId;
	}

	public void setReplyMsgId(String replyMsgId) {
		this.replyMsgId = replyMsgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public LoginerInfoVo getLogin() {
		return login;
	}

	public void setLogin(LoginerInfoVo login) {
		this.login = login;
	}

	public int getOpertType() {
		return opertType;
	}

	public void setOpertType(int opertType) {
		this.opertType = opertType;
	}

	public InviteMembersNCVo getUser() {
		return user;
	}

	public void setUser(InviteMembersNCVo user) {
		this.user = user;
	}

}
