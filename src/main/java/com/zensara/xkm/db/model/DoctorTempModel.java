/*
 * Maps one row of the doctor_temp table through ActiveAndroid, and with unknown JSON properties
 * ignored it can also be filled by Jackson. Besides plain accessors, setName derives sortOrder
 * from the spelling that CharacterParser gives for the name, so a later setName replaces any value
 * set through setSortOrder.
 */
package com.zensara.xkm.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.entity.CharacterParser;

@Table(name = "doctor_temp")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorTempModel extends Model {

	@Column(name = "user_id")
	private String userId;
	@Column(name = "type")
	private int type;// 身份
	@Column(name = "im_id")
	private String imid;
	@Column(name = "icon")
	private String icon;// 头像
	/**
	 * Written by setName as well as by setSortOrder, and whichever runs last decides the stored
	 * value.
	 */
	@Column(name = "sort_order")
	private int sortOrder;
	@Column(name = "name")
	private String name;// 姓名
	@Column(name = "phone")
	private String phone;// 电话
	@Column(name = "depart_id")
	private String departId;
	@Column(name = "logon")
	private boolean logon;// 是否在线
	
	
	
	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		CharacterParser characterParser = CharacterParser.getInstance();
		String pinyin = characterParser.getSelling(name).toUpperCase();

		// sortOrder is the code of the upper-cased first letter: 'A' gives 65, 'Z' gives 90. An
		// empty spelling sorts after all lettered ones.
		if (pinyin.length() == 0) {
			sortOrder = 200;
			return;
		}
		// The char widens to its int code. For example, a spelling of li becomes LI and gives 76.
		sortOrder = pinyin.charAt(0);

		// 正则表达式，判断首字母是否是英文字母
		if (!pinyin.substring(0, 1).matches("[A-Z]")) {
			// A first character outside A to Z, such as the digit 3 (code 51), is replaced by 200,
			// so it sorts after Z.
			sortOrder = 200;
		}

	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

}
