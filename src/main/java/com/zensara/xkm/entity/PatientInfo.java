/*
 * Holds one patient as parsed from JSON and is serializable for passing between screens. It adds
 * two client-side extras: a sort letter for index-grouped lists and a checked flag for selection.
 * The only logic is in setName, which recomputes the sort letter from the name on every call, so
 * Jackson parsing a name also fills the letter. Any later call to setSortLetter overrides it until
 * the name is set again.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.vo.BaseVo;

import java.io.Serializable;

/**
 * A patient as the server sends it (in and out are shown as text, intime and outtime are ms).
 * Setting the name also sets the sort letter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientInfo extends BaseVo implements Serializable {

	private String id;
	private String name;
	private String nickname;
	private String icon;
	private String phone;
	private String imid;
	private String sex;
	/**
	 * age is a long and sex a String, both stored as received with no validation.
	 */
	private long age;
	private String bed;
	private String in;
	private String out;
	private long intime;
	private long outtime;
	/**
	 * outDate is an int beside the long outtime and the text out; they are independent fields and
	 * nothing here keeps them consistent.
	 */
	private int outDate;
	private String main;
	private String mainId;
	private String note;
	private int status;
	private boolean islend;
	private boolean logon;
	private long updatetime;
	/**
	 * Starts as "#" and stays so when no name is ever set, so a patient whose name never arrives
	 * still has a non-null letter.
	 */
	private String sortLetter = "#";
	/**
	 * Public field for list selection; isChecked() and setIsChecked read and write this same
	 * field, so direct access and the accessors stay in step.
	 */
	public boolean isChecked;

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
		// Order matters: a setSortLetter call made before setName is lost when this line runs.
		this.sortLetter = CharacterParser.getInstance().getSortLetter(name);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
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

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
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

	public int getOutDate() {
		return outDate;
	}

	public void setOutDate(int outDate) {
		this.outDate = outDate;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isIslend() {
		return islend;
	}

	public void setIslend(boolean islend) {
		this.islend = islend;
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

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
