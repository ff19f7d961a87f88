/*
 * Defines integer role ids 30 to 35 and two certification status codes. Three switch-based lookups
 * turn a role id into a Chinese display name, and they differ in which ids they cover and in what
 * they return when nothing matches.
 */
package com.zensara.xkm.constants;

import com.zensara.xkm.manager.AccessManager;

public class RoleType {
	/**
	 * 大科主任
	 */
	public static final int CHAIRMAN_SUPER = 30;
	/**
	 * 科主任
	 */
	public static final int CHAIRMAN = 31;
	/**
	 * 护士长
	 */
	public static final int NURSE_MASTER = 32;
	/**
	 * 医生
	 */
	public static final int DOCTOR = 33;
	/**
	 * 护士
	 */
	public static final int NURSE = 34;
	
	@Deprecated
	/**
	 * 办公护士
	 */
	public static final int OFFICE_NURSE =35;
	
	public static class Status {
		public static final int CERTIFICATE_WAITING = 0;// 待认证
		public static final int CERTIFICATE_FAIL = 2;// 认证失败
	}

	/**
	 * 根据身份 Id 来获取对应的身份名称
	 * 
	 * @param typeId
	 *            身份 Id
	 * @param acess
	 *            权限
	 * @return
	 */
	public static String getTypeName(int typeId, int acess) {
		// Unmatched ids, including the deprecated 35, fall through to this default.
		String name = "未知身份";
		switch (typeId) {
		case CHAIRMAN:
			name ="科主任";
			break;
		case CHAIRMAN_SUPER:
			name = "大科主任";
			break;
		case NURSE_MASTER:
			name ="护士长";
			break;
		case DOCTOR:
			name ="医生";
			break;
		case NURSE:
			// Only NURSE reads acess. With ACCESS_PATIENT_IN_OUT, id 34 yields 办公护士, and any other
			// access yields 护士.
			if(acess == AccessManager.ACCESS_PATIENT_IN_OUT)
			name="办公护士";
			else
			name ="护士";
			break;
		}
		return name;
	}
	
	/**
	 * 只返回主任和护士长的身份名称，其他返回 null
	 */
	public static String getMasterTypeName(int typeId) {
		// Doctor, nurse and unknown ids return null, so callers must check for it.
		String name = null;
		switch (typeId) {
		case CHAIRMAN:
			name ="科主任";
			break;
		case CHAIRMAN_SUPER:
			name = "大科主任";
			break;
		case NURSE_MASTER:
			name ="护士长";
			break;
		}
		return name;
	}
	
	
	
	@Deprecated
	public static String getShowName(int typeId) {
		String name = null;
		switch (typeId) {
		case CHAIRMAN:
			name ="科主任";
			break;
		case NURSE_MASTER:
			name ="护士长";
			break;
		case OFFICE_NURSE:
			name="办公护士";
			break;
		}
		return name;
	}
}
