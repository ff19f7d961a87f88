/*
 * Holds one overtime entry for transfer or display, with no logic of its own. Every field is set
 * and read through plain accessors, so nothing keeps extra and master consistent or checks the
 * time text.
 */
package com.zensara.xkm.entity;

/**
 * A nurse's overtime on one day: extra as recorded, master as approved.
 */
public class OverTimeEntity {

	private String id;
	private String name;
	private String time;
	private float extra;
	private float master;
	/**
	 * Both flags start false on a new object, and no code here sets them from extra or master.
	 */
	private boolean checked;
	private boolean sure;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getExtra() {
		return extra;
	}

	public void setExtra(float extra) {
		this.extra = extra;
	}

	public float getMaster() {
		return master;
	}

	public void setMaster(float master) {
		this.master = master;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSure() {
		return sure;
	}

	public void setSure(boolean sure) {
		this.sure = sure;
	}

}
