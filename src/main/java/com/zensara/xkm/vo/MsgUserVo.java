/*
 * Serializable public-field user record with id, names, icon, phone, im id and type; unknown JSON
 * properties are ignored.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgUserVo implements Serializable {

	public String id;
	public String icon;
	public String name;
	public String phone;
	public String imid;
	public String nickname;
	public int type;
}
