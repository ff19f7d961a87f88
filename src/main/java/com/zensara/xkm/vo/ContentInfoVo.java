/*
 * Holder, on top of BaseVo, for one content item: id, title, body text, a count, a time, a
 * department and an icon; ContentListVo collects these in a list.
 */
package com.zensara.xkm.vo;

public class ContentInfoVo extends BaseVo {

	private String id;
	private String title;
	private String content;
	/**
	 * An int counter that reads 0 until set; nothing here keeps it non-negative.
	 */
	private int number;
	/**
	 * A long that stays 0 until set.
	 */
	private long time;
	private String depart;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
