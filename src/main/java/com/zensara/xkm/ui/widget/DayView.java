/*
 * A calendar-day TextView with three independent flags (current day, preceding day, following
 * day), each exposed as a custom drawable state. A setter stores its flag and calls
 * refreshDrawableState only when the value changes. That refresh makes the framework call
 * onCreateDrawableState, which appends the attribute of every set flag, so state-list backgrounds
 * or colors can restyle the cell.
 */
package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zensara.xkm.R;

public class DayView extends TextView {
	private boolean mPreDay;

	private boolean mAfterDay;

	private boolean mCurrent;


	public DayView(Context context) {
		super(context);
	}

	public DayView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	public DayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Skipping equal values avoids a needless drawable-state rebuild and redraw.
	 */
	public void setCurrent(boolean isCurrent) {
		if (mCurrent!=isCurrent) {
			mCurrent = isCurrent;
			refreshDrawableState();
		}
	}
	public void setPreDay(boolean isPreDay) {
		if (mPreDay!=isPreDay) {
			mPreDay=isPreDay;
			refreshDrawableState();
		}
	}
	public void setAfterDay(boolean isAfterDay) {
		if (mAfterDay!=isAfterDay) {
			mAfterDay=isAfterDay;
			refreshDrawableState();
		}
	}
	public boolean isPreDay() {
		return mPreDay;
	}
	public boolean isAfterDay() {
		return mAfterDay;
	}
	public boolean isCurrent() {
		return mCurrent;
	}

	private static final int[] STATE_CURRENT=new int[]{R.attr.state_current_day};

	private static final int[] STATE_PRE_DAY=new int[]{R.attr.state_pre_day};

	private static final int[] STATE_AFTER_DAY=new int[] {R.attr.state_after_day};


	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Three extra slots are reserved because up to three custom states may be merged; with
		// current and preceding both set, two attributes are appended.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (mCurrent) {
			mergeDrawableStates(drawableState, STATE_CURRENT);
		}
		if (mPreDay) {
			mergeDrawableStates(drawableState, STATE_PRE_DAY);
		}
		if (mAfterDay) {
			mergeDrawableStates(drawableState, STATE_AFTER_DAY);
		}
		return drawableState;
	}
}
