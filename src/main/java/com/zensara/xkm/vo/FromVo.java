/*
 * Serializable public-field record of a user's id, name, phone and head icon.
 */
package com.zensara.xkm.vo;

import java.io.Serializable;

public class FromVo implements Serializable {
	public String id;
	public String name;
	public String phone;
	public String headIcon;
}
