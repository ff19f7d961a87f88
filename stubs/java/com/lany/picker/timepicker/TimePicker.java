// Stand-in for com.lany.picker's TimePicker: hour and minute wheels (platform NumberPickers) that report each change.
package com.lany.picker.timepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnTimeChangedListener listener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The wheels start at 0:00 in this stub, unlike the library, which starts at the current
        // hour and minute until setCurrentHour and setCurrentMinute are called.
        hourPicker = wheel(23);
        minutePicker = wheel(59);
    }

    private NumberPicker wheel(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /** The hour wheel always shows 0-23: its one caller asks for the 24-hour view. */
    public void setIs24HourView(Boolean is24HourView) {
    }

    public void setCurrentHour(Integer hour) {
        hourPicker.setValue(hour);
    }

    public void setCurrentMinute(Integer minute) {
        minutePicker.setValue(minute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (listener != null) {
            listener.onTimeChanged(this, hourPicker.getValue(), minutePicker.getValue());
        }
    }

    /** The platform wheels keep their own divider drawable. */
    public void setSelectionDivider(Drawable divider) {
    }

    public void setSelectionDividerHeight(int height) {
        // Below API 29 the divider height is ignored here; the library's wheels apply it on every
        // API level.
        if (Build.VERSION.SDK_INT >= 29) {
            hourPicker.setSelectionDividerHeight(height);
            minutePicker.setSelectionDividerHeight(height);
        }
    }
}
