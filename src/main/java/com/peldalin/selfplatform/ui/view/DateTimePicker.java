/*
 * Wraps one DatePicker inflated from widget_date_time_picker and converts between its year, month
 * and day fields and Calendar or millisecond values. setCurrentDate and setMaxDate push values in,
 * while getCurrentDate and getCurrentDateTimeString read the picker's present fields out.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.peldalin.phr.cssdyyy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择控件。目前只有日期模式：年、月、日滚轮。
 */
public class DateTimePicker extends LinearLayout {

	public enum Mode {
		date
	}

	private DatePicker mDatePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_date_time_picker, this, true);
		mDatePicker = (DatePicker) findViewById(R.id.date_time_picker_date);
	}

	public void setMode(Mode mode) {
		// Mode.date is the only constant, so this always shows the picker unless mode is null.
		mDatePicker.setVisibility(mode == Mode.date ? View.VISIBLE : View.GONE);
	}

	/**
	 * 当前选中的日期（当天 0 点）
	 */
	public Calendar getCurrentDate() {
		// Clearing focus makes the picker commit a value still being typed into one of its fields
		// before the fields are read.
		mDatePicker.clearFocus();
		Calendar c = Calendar.getInstance();
		// clear() empties the time fields, so the result is midnight of the picked day with no
		// hours, minutes or milliseconds taken from now.
		c.clear();
		// DatePicker's month is zero-based, like Calendar's, so it is passed on unchanged.
		c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		return c;
	}

	/**
	 * 日期模式下为 "yyyy年MM月dd日"
	 */
	public String getCurrentDateTimeString() {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(getCurrentDate().getTime());
	}

	public void setCurrentDate(long millis) {
		Calendar c = Calendar.getInstance();
		// Uses the default time zone, so the picker shows the local day that millis falls on.
		c.setTimeInMillis(millis);
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void setMaxDate(long millis) {
		mDatePicker.setMaxDate(millis);
	}
}
