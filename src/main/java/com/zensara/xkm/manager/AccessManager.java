/*
 * Keeps user permissions as bit flags packed into one int and offers static checks and edits on
 * that mask. Admin is a special bit that passes every check.
 */
package com.zensara.xkm.manager;

import com.zensara.xkm.constants.RoleType;

public class AccessManager {
	public static int ACCESS_ADMIN  = 0x0001;              // 管理员(等级最高的)
	public static int ACCESS_FRIEND_DEPT = 0x0002;         // 科室或病友团
	public static int ACCESS_DATA_BANK = 0x0004;           // 数据银行
	public static int ACCESS_VISITCARD = 0x0008;           // 名片
	public static int ACCESS_GROUP = 0x0010;               // 群组
	public static int ACCESS_SCHEDULE = 0x0020;            // 日程
	public static int ACCESS_PATIENT_IN_OUT = 0x0040;      // 病人出入院

	public static boolean hasAccess(int ability, int access) {
		// The admin bit short-circuits every check, so an access of 0x0001 passes for any ability.
		if ((access & ACCESS_ADMIN)==ACCESS_ADMIN) {
			return true;
		}
		// Every bit of ability must be present: access 0x0006 with ability 0x0002 gives true, but
		// ability 0x0012 gives false because 0x0010 is missing.
		if( (access & ability) == ability ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是科室护士
	 * @param userType
	 * @param access
	 * @return
	 */
	public static boolean isOfficeNurse(int userType, int access) {
		// Requires the mask to equal the in/out flag exactly; 0x0040 passes, but 0x0042 does not.
		if( userType == RoleType.NURSE && access == ACCESS_PATIENT_IN_OUT ) {
			return true;
		} else {
			return false;
		}
	}

	public static int addAccess(int ability, int access) {
		// Nothing is added when the check already passes, including when the admin bit is set.
		if (!hasAccess(ability, access)) {
			return access + ability;
		}
		return access;
	}
	
	public static int removeAccess(int ability, int access) {
		if (hasAccess(ability, access)) {
			// Clears only the ability bits: removing 0x0004 from 0x0006 gives 0x0002.
			return access & ~ability;
		}
		return access;
	}
}
