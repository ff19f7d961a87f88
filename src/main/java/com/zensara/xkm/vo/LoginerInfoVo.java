/*
 * Logged-in user's profile as read from JSON, including a department list and im credentials,
 * which putValues copies into the application's shared preferences in one commit. The JSON key id
 * maps to userId. A flag decides whether the first department's fields are written too, under the
 * same keys DepartVo.putValues uses.
 */
package com.zensara.xkm.vo;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensara.xkm.XKMApplication;

import java.io.Serializable;
import java.util.List;

public class LoginerInfoVo extends BaseVo implements Serializable {

	@JsonProperty("id")
	private String userId;
	private String name;
	private String phone;
	private String icon;
	private String nickname;
	private int type;
	private String imid;
	private String impass;
	private List<DepartVo> depart;
	private int status;
	private int need;

	public List<DepartVo> getDepart() {
		return depart;
	}

	public void setDepart(List<DepartVo> depart) {
		this.depart = depart;
	}

	public int getNeed() {
		return need;
	}

	public void setNeed(int need) {
		this.need = need;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String id) {
		this.userId = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickName) {
		this.nickname = nickName;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getImpass() {
		return impass;
	}

	public void setImpass(String impass) {
		this.impass = impass;
	}

	/**
	 * Nothing is removed explicitly: keys skipped here keep whatever earlier value the preferences
	 * held.
	 */
	public void putValues(boolean putDepartInfo) {
		SharedPreferences appSharedPreferences = XKMApplication.getInstance()
				.getAppSharedPreferences();
		SharedPreferences.Editor edit = appSharedPreferences.edit();

		// Only the first list element is stored. With putDepartInfo false, a null or empty list,
		// or a null first element, the department keys are left untouched.
		if (putDepartInfo && depart != null && !depart.isEmpty()) {
			DepartVo departInfo = depart.get(0);
			if (departInfo != null) {
				edit.putString("departName", departInfo.getName());
				edit.putInt("access", departInfo.getAccess());
				edit.putString("departId", departInfo.getId());
				edit.putInt("type", departInfo.getType());
				edit.putLong("tribe", departInfo.getTribe());
				edit.putString("creator", departInfo.getCreator());
				edit.putString("creator_id", departInfo.getCreatorId());
				edit.putString("hospital", departInfo.getHospital());
			}
		}

		edit.putString("userId", userId);
		edit.putString("name", name);
		// An empty or null phone or icon skips the write, so a previously stored value survives.
		// userId and name are written unconditionally, and a null passed to putString removes that
		// key.
		if (!TextUtils.isEmpty(phone)) {
			edit.putString("user_phone", phone);
		}
		if (!TextUtils.isEmpty(icon)) {
			edit.putString("icon", icon);
		}

		edit.putString("im_account", imid);
		// The impass value is stored under a key equal to imid itself, so reading it back takes
		// the stored im_account value as the key.
		edit.putString(imid, impass);

		edit.commit();
	}
}
