/*
 * Holds one row of a week plan parsed from the server's JSON, ignoring unknown keys. history,
 * extra, collect and total are floats that stay 0 when they are missing. The row also keeps a
 * local record of edited days, which is never sent as JSON and does not survive Java
 * serialization.
 */
package com.zensara.xkm.entity;

import android.util.SparseBooleanArray;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One nurse's row of a week plan: items holds the seven days, modefiedPosition the days edited
 * here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobPlanEntity implements Serializable {

	private String id;
	private String name;
	private String group;
	/**
	 * items is stored exactly as parsed, and nothing here checks how many days it holds.
	 */
	private List<JobPlanHope> items;
	private float history;
	private float extra;
	private float collect;
	private float total;
	/**
	 * transient keeps it out of Java serialization, so a row passed on as Serializable arrives
	 * with modefiedPosition set to null, and readers must check for null.
	 */
	@JsonIgnore
	private transient SparseBooleanArray modefiedPosition;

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

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<JobPlanHope> getItems() {
		return items;
	}

	public void setItems(List<JobPlanHope> items) {
		this.items = items;
	}

	public float getHistory() {
		return history;
	}

	public void setHistory(float history) {
		this.history = history;
	}

	public float getExtra() {
		return extra;
	}

	public void setExtra(float extra) {
		this.extra = extra;
	}

	public float getCollect() {
		return collect;
	}

	public void setCollect(float collect) {
		this.collect = collect;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	// A transient field's @JsonIgnore is not seen by Jackson 2.4, so the getter carries it too.
	@JsonIgnore
	public SparseBooleanArray getModefiedPosition() {
		return modefiedPosition;
	}

	public void setModefiedPosition(SparseBooleanArray modefiedPosition) {
		this.modefiedPosition = modefiedPosition;
	}

}
