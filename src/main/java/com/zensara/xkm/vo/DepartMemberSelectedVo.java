/*
 * Public-field record of one group member's id, names, icon and a selection flag.
 */
package com.zensara.xkm.vo;

public class DepartMemberSelectedVo {
	public String id;
	public String groupName;
	public String personName;
	public String personIcon;
	public boolean isChecked;

}
