// Stand-in for com.lany.picker's DatePicker: year, month and day wheels (platform NumberPickers) that report each change.
package com.lany.picker.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateChangedListener listener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = wheel(1900, 2100);
        monthPicker = wheel(0, 11);
        // The month wheel shows the numbers 1 to 12 in this stub, unlike the library, which shows
        // short month names unless setMonthDispalyValus replaces them.
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.valueOf(i + 1);
        }
        monthPicker.setDisplayedValues(months);
        dayPicker = wheel(1, 31);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /** month is zero-based, as in Calendar. */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        setDate(year, monthOfYear, dayOfMonth);
        this.listener = listener;
    }

    private void setDate(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        fitDays();
        dayPicker.setValue(day);
    }

    /** The day wheel ends at the last day of the chosen month. */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        fitDays();
        if (listener != null) {
            listener.onDateChanged(this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        }
    }

    /** The labels of the twelve months, January first. */
    public void setMonthDispalyValus(String... values) {
        monthPicker.setDisplayedValues(values);
    }

    public void setDayViewShown(boolean shown) {
        dayPicker.setVisibility(shown ? VISIBLE : GONE);
    }

    /** There is no calendar view beside the wheels, so nothing to show. */
    public void setCalendarViewShown(boolean shown) {
    }

    /** The platform wheels keep their own divider drawable. */
    public void setSelectionDivider(Drawable divider) {
    }

    public void setSelectionDividerHeight(int height) {
        // Below API 29 the divider height is ignored in this stub; the library's own wheels apply
        // it on every API level.
        if (Build.VERSION.SDK_INT >= 29) {
            yearPicker.setSelectionDividerHeight(height);
            monthPicker.setSelectionDividerHeight(height);
            dayPicker.setSelectionDividerHeight(height);
        }
    }
}
