/*
 * Holds an id, a time text and a float value to be sent as a job record update. It is a plain bean
 * with no logic, and master is 0 unless set.
 */
package com.zensara.xkm.entity;

public class JobRecordUpdateEntity {

	private String id;
	private String time;
	private float master;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getMaster() {
		return master;
	}

	public void setMaster(float master) {
		this.master = master;
	}

}
