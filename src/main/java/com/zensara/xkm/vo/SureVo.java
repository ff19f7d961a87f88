/*
 * Holds an entry's id, name, phone, icon, imid and nickname, plus an int type and a boolean sure.
 * It is a Serializable bean that Jackson fills from JSON, ignoring keys it does not know.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SureVo implements Serializable {

	private String id;
	private String name;
	private String phone;
	private String icon;
	private String imid;
	private String nickname;
	/**
	 * A plain int whose values this class does not check; it is 0 when the key is missing.
	 */
	private int type;
	/**
	 * Primitive boolean, so sure is false when the JSON does not carry it.
	 */
	private boolean sure;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSure() {
		return sure;
	}

	public void setSure(boolean sure) {
		this.sure = sure;
	}

}
