/*
 * Wraps an AlertDialog around a date picker and a 24-hour time picker, both started at the current
 * time in the fixed GMT+8 zone. The dialog listens to both pickers and copies each change into its
 * own year, month, day, hour and minute fields. After every change or visibility switch it
 * rebuilds a summary line in the title view. A caller reads the chosen values through the getters,
 * for example from the positive-button listener given to the constructor, and must call show to
 * display the dialog.
 */
package com.zensara.xkm.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lany.picker.datepicker.DatePicker;
import com.lany.picker.timepicker.TimePicker;
import com.zensara.xkm.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener{
	private int mYear;
	private  int mMonth;
	private int mDayOfMonth;
	private int mHour;
	private int mMinute;
	private int mSecond;
	/**
	 * These flags mirror the pickers' visibility so the title builder can leave out hidden parts;
	 * only GONE removes a part, and INVISIBLE still counts as shown.
	 */
	private int timeVisibility = View.VISIBLE;
	private int dateVisibility = View.VISIBLE;
	private boolean dayViewShown = true;	
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView tvTitle,tvText;
	private LinearLayout container;
	
	public DateTimeDialog(Context context, DialogInterface.OnClickListener positiveListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.xkm_dialog_date_time, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		datePicker.setCalendarViewShown(false);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#7BDCC2"));
		datePicker.setSelectionDivider(colorDrawable);
		datePicker.setSelectionDividerHeight(4);		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so mMonth keeps that range and the title adds one before
        // printing.
        mMonth = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);
		// init registers this object as the date listener, so every later date change reaches
		// onDateChanged.
		datePicker.init(mYear,mMonth,mDayOfMonth, this);
		datePicker.setMonthDispalyValus("01","02","03","04","05","06","07","08","09","10","11","12");
		
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setSelectionDivider(colorDrawable);
		timePicker.setSelectionDividerHeight(4);
		// The time picker starts from the same hour and minute as the fields, so both pickers and
		// the title agree before any change.
		timePicker.setCurrentHour(mHour);			
		timePicker.setCurrentMinute(mMinute);
		timePicker.setOnTimeChangedListener(this);
		// Builds the first summary line from the values read above, before the user touches a
		// picker.
		setTitleText();
		
		// The negative button has no listener, so it only closes the dialog, and the fields keep
		// whatever the pickers last reported.
		dialog = new AlertDialog.Builder(context)
	    .setCancelable(true)
	    .setView(view)
	    .setPositiveButton("确定", positiveListener)
        .setNegativeButton("取消", null)
	    .create();
	}
	
	
	
	/**
	 * Writes to tvText, not to tvTitle, so picker changes, which only rewrite tvTitle, never
	 * overwrite this text.
	 */
	public  void setTitleText(String text){
		tvText.setText(text);
	}
	
	public int getYear() {
		return mYear;
	}



	/**
	 * Setting GONE drops the time part from the title, and setting any other value brings it back.
	 */
	public void setTimeVisibility(int timeVisibility) {
		timePicker.setVisibility(timeVisibility);
		this.timeVisibility = timeVisibility;
		setTitleText();
	}

	public int getHourOfDay() {
		return mHour;
	}

	public int getMinute() {
		return mMinute;
	}

	public int getSecond() {
		return mSecond;
	}
	
	public void setDateVisibility (int dateVisibility){
		datePicker.setVisibility(dateVisibility);
		this.dateVisibility = dateVisibility;
		setTitleText();
	}
	
	/**
	 * With the day column hidden, the title stops at year and month.
	 */
	public void setDayViewShown(boolean dayViewShown){
		datePicker.setDayViewShown(dayViewShown);
		this.dayViewShown = dayViewShown;
		setTitleText();
	}
	
	/**
	 * The buttons are looked up only after show, because the dialog creates them then.
	 */
	public void show(){
		dialog.show();
		int color = Color.parseColor("#666666");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
	}
	
	public CharSequence getTitleText(){
		return tvTitle.getText();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDayOfMonth = dayOfMonth;
		setTitleText();
	}
	
	/**
	 * Zero-based, as the picker reports it, so 0 is the first month.
	 */
	public int getMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * Worked example: mMonth 2, day 7, hour 9, minute 30, with both parts shown, gives year +
	 * "-03-07 9:30". With the day hidden it gives year + "-03 9:30". With the date GONE it gives
	 * "9:30". Only the month and day go through formatValue.
	 */
	private void setTitleText(){
		StringBuilder buffer = new StringBuilder();
		if(dateVisibility != View.GONE){
			int month = mMonth+1;
			buffer.append(mYear+"-"+formatValue(month));
			if(dayViewShown){
				buffer.append("-"+formatValue(mDayOfMonth));
			}
		}
		if(timeVisibility != View.GONE){
			if(dateVisibility != View.GONE){
				buffer.append(" " +mHour +":"+mMinute);
			}else{
				buffer.append(mHour +":"+mMinute);
			}
		}
		 tvTitle.setText(buffer.toString());
	}
	
	/**
	 * Pads one-digit values to two characters: 3 becomes "03", and 12 stays "12".
	 */
	private String formatValue(int value) {
		return value < 10 ? "0" + value : ""+value;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		setTitleText();
	}

}
