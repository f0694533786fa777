/*
 * Builds on BaseDialog by showing the header and footer and replacing the body with a
 * DateTimePicker set to the given mode. The getters and setters forward straight to that picker,
 * so callers read the chosen value while the dialog is open, e.g. in a button listener.
 */
package com.peldalin.selfplatform.ui.dialog;

import android.content.Context;
import android.view.View;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import java.util.Calendar;

/**
 * 选择日期的对话框：BaseDialog 的内容区放一个 DateTimePicker，标题和按钮由调用者设置。
 */
public class DateTimePickerDialog extends BaseDialog {

	private DateTimePicker mPicker;

	public DateTimePickerDialog(Context context, DateTimePicker.Mode mode) {
		super(context);
		showHeader(true);
		showFooter(true);
		View content = setDialogContentView(R.layout.dialog_date_time_picker);
		// setDialogContentView returns the body container, so this search covers the inflated
		// layout and finds the picker.
		mPicker = (DateTimePicker) content.findViewById(R.id.dialog_date_time_picker);
		mPicker.setMode(mode);
	}

	public Calendar getCurrentDate() {
		return mPicker.getCurrentDate();
	}

	/**
	 * 日期模式下为 "yyyy年MM月dd日"
	 */
	public String getCurrentDateTimeString() {
		return mPicker.getCurrentDateTimeString();
	}

	public void setCurrentDate(long millis) {
		mPicker.setCurrentDate(millis);
	}

	/**
	 * Milliseconds are passed to the picker unchanged, the same unit setCurrentDate takes.
	 */
	public void setMaxDate(long millis) {
		mPicker.setMaxDate(millis);
	}
}
