/*
 * Serializable public-field record of one notification with id, time, text, creator, department
 * and type, plus auto and checked flags. Unknown JSON properties are ignored.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationItem_subVo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;

	public long time;

	public String content;

	public String title;

	public String creator;

	public String departId;

	public String type;

	public boolean auto;
	
	public boolean isChecked;
}
