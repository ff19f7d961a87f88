/*
 * Maps one patient entry of the server's department list from JSON onto plain fields with no
 * logic. Unknown JSON keys are skipped, so the server may add fields without breaking parsing.
 * Missing keys leave defaults: null for the strings, 0 for intime, outtime, status, out and
 * updatetime, and false for islend and logon.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A department patient as listed by the server (copied into PatientModel by a JSON round trip).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Patient4Get {

	private String id;
	private String name;
	private String phone;
	private String icon;
	private String imid;
	private String main;
	private String bed;
	private boolean islend;
	/**
	 * intime, outtime and updatetime are kept as raw longs exactly as sent; this class does no
	 * conversion or formatting.
	 */
	private long intime;
	private long outtime;
	/**
	 * status and out are plain ints passed through unchanged; nothing here gives their values a
	 * meaning or checks a range.
	 */
	private int status;
	private int out;
	private String note;
	private boolean logon;
	private long updatetime;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public boolean isIslend() {
		return islend;
	}

	public void setIslend(boolean islend) {
		this.islend = islend;
	}

	public long getIntime() {
		return intime;
	}

	public void setIntime(long intime) {
		this.intime = intime;
	}

	public long getOuttime() {
		return outtime;
	}

	public void setOuttime(long outtime) {
		this.outtime = outtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOut() {
		return out;
	}

	public void setOut(int out) {
		this.out = out;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

}
