/*
 * Public-field record of one department member, including a logon flag.
 */
package com.zensara.xkm.vo;

public class DeptMemembers {
	public String id;
	public String name;
	public int type;
	public String icon;
	public String nickname;
	public String phone;
	public boolean logon;
}
