/*
 * Plain bean, not an ActiveAndroid model, holding one plan item keyed by a yyyyMMdd time string.
 * Jackson skips the three @JsonIgnore fields. setTimeInMillis fills time only when it is empty and
 * always recomputes dayString. Equality and hashing rest on time alone.
 */
package com.zensara.xkm.db.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpectPlanModel {


    private String planItemId;

    private String planItem;
    private String time;
    @JsonIgnore
    private long timeInMillis;

    @JsonIgnore
    private boolean clickable;

    @JsonIgnore
    private String dayString;
    
    private boolean prove;
    
    
    
    /**
     * Each instance owns its two formatters, which use the default zone and locale, so objects
     * never share a SimpleDateFormat.
     */
    private SimpleDateFormat defaultFromat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat dayFromat = new SimpleDateFormat("d");
    /**
     * Two items with the same time but different planItem are equal, so a HashSet keeps only one
     * of them. Changing time while the item sits in such a set leaves it unfindable.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		ExpectPlanModel other = (ExpectPlanModel) obj;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		return true;
	}

	public String getPlanItemId() {
        return planItemId;
    }

    public void setPlanItemId(String planItemId) {
        this.planItemId = planItemId;
    }

    public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
		// An existing time is kept even when the millis fall on another day, while dayString
		// always follows the millis, giving for example 5 for the fifth with no leading zero. A
		// setTime call made afterwards overrides the derived time.
		if(TextUtils.isEmpty(time))
		this.time = defaultFromat.format(new Date(timeInMillis));
		this.dayString =  dayFromat.format(new Date(timeInMillis));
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


	public String getPlanItem() {
        return planItem;
    }

    public void setPlanItem(String planItem) {
        this.planItem = planItem;
    }

	public boolean isProve() {
		return prove;
	}

	public void setProve(boolean prove) {
		this.prove = prove;
	}

	public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
