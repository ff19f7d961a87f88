/*
 * Plain bean for one record keyed by a yyyyMMdd time string, carrying two float amounts and a sure
 * flag. setTimeInMillis derives time only when time is empty and always resets dayString. equals
 * and hashCode compare time only.
 */
package com.zensara.xkm.db.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JobRecordModel {

	private String time;
	@JsonIgnore
	private long timeInMillis;

	@JsonIgnore
	private boolean clickable;

	@JsonIgnore
	private String dayString;

	private float extra;
	private float master;

	private boolean sure;
	
	
	/**
	 * Formatters are per instance, so no two records share SimpleDateFormat state.
	 */
	private SimpleDateFormat defaultFromat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat dayFromat = new SimpleDateFormat("d");
	
	
	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
		// When time is already set, the millis change only dayString. For example, millis on the
		// 12th give dayString 12 but leave time as it was.
		if(TextUtils.isEmpty(time))
		this.time = defaultFromat.format(new Date(timeInMillis));
		this.dayString =  dayFromat.format(new Date(timeInMillis));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Records with the same time but different extra or master values hash and compare as
		// equal.
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JobRecordModel other = (JobRecordModel) obj;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		return true;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public String getDayString() {
		return dayString;
	}

	public void setDayString(String dayString) {
		this.dayString = dayString;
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

	public boolean isSure() {
		return sure;
	}

	public void setSure(boolean sure) {
		this.sure = sure;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
