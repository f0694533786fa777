/*
 * Keeps a start month, an end month and a maximum date as Calendars, and lets four arrow buttons
 * move the months while holding start ≤ end ≤ the month of the maximum date. Every change ends in
 * refresh, which redraws both month labels and enables only the arrows that can move without
 * breaking that order. getCurrentSelectDate turns the months into a yyyy-MM-dd range, clipping the
 * end to the maximum date. onClick passes that range to the listener after each move that
 * succeeds.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月份范围选择：起始月份 至 结束月份，各用上一月/下一月按钮切换。
 * 选中范围为 [起始月第一天, 结束月最后一天]，结束日期不超过最大日期（默认今天）。
 * 只有用户点选才回调 OnMonthSelectListener；setMaxDate/setCurrentDate 不回调。
 */
public class MonthSelectWidget extends LinearLayout implements View.OnClickListener {

	public interface OnMonthSelectListener {
		void onMonthSelect(String start, String end);
	}

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String MONTH_PATTERN = "yyyy年MM月";

	// 起始月、结束月，均为该月第一天 0 点
	private Calendar mStartMonth;
	/**
	 * Always a separate object from mStartMonth; the months are moved in place with add, so
	 * sharing one object would move both ends together.
	 */
	private Calendar mEndMonth;
	// 结束日期上限（当天 0 点）
	private Calendar mMaxDate;

	private TextView mTvStart;
	private TextView mTvEnd;
	private View mBtnStartPrev;
	private View mBtnStartNext;
	private View mBtnEndPrev;
	private View mBtnEndNext;

	private OnMonthSelectListener mListener;

	public MonthSelectWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.widget_month_select, this, true);

		mTvStart = (TextView) findViewById(R.id.month_select_start_text);
		mTvEnd = (TextView) findViewById(R.id.month_select_end_text);
		mBtnStartPrev = findViewById(R.id.month_select_start_prev);
		mBtnStartNext = findViewById(R.id.month_select_start_next);
		mBtnEndPrev = findViewById(R.id.month_select_end_prev);
		mBtnEndNext = findViewById(R.id.month_select_end_next);
		mBtnStartPrev.setOnClickListener(this);
		mBtnStartNext.setOnClickListener(this);
		mBtnEndPrev.setOnClickListener(this);
		mBtnEndNext.setOnClickListener(this);

		// 默认：本月，最大日期为今天
		mMaxDate = dayOf(new Date());
		mEndMonth = monthOf(mMaxDate.getTime());
		// Cloned so start and end are separate objects that add can move independently.
		mStartMonth = (Calendar) mEndMonth.clone();
		refresh();
	}

	public void setMonthSelectListener(OnMonthSelectListener listener) {
		mListener = listener;
	}

	/**
	 * 结束日期的上限；当前选择超出时收回到上限所在月份。
	 */
	public void setMaxDate(Date maxDate) {
		mMaxDate = dayOf(maxDate);
		Calendar maxMonth = monthOf(mMaxDate.getTime());
		// Example: if start and end are both two months after the new maximum month, both become
		// the maximum month; a start that is already earlier stays where it was.
		if (mEndMonth.after(maxMonth)) {
			mEndMonth = maxMonth;
		}
		if (mStartMonth.after(mEndMonth)) {
			mStartMonth = (Calendar) mEndMonth.clone();
		}
		refresh();
	}

	/**
	 * 选中 date 所在的月份（起始与结束同为该月，不超过最大日期所在月）。
	 */
	public void setCurrentDate(Date date) {
		Calendar month = monthOf(date);
		Calendar maxMonth = monthOf(mMaxDate.getTime());
		if (month.after(maxMonth)) {
			month = maxMonth;
		}
		mEndMonth = month;
		mStartMonth = (Calendar) month.clone();
		refresh();
	}

	/**
	 * @return [0] 起始月第一天, [1] 结束月最后一天与最大日期中较早者，格式 yyyy-MM-dd
	 */
	public String[] getCurrentSelectDate() {
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
		Calendar end = (Calendar) mEndMonth.clone();
		// Example: an end month of 30 days gives its 30th, but if the maximum date is the 12th of
		// that month the 12th is returned. Both Calendars are at midnight, so after compares whole
		// days.
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		if (end.after(mMaxDate)) {
			end = (Calendar) mMaxDate.clone();
		}
		return new String[] { fmt.format(mStartMonth.getTime()), fmt.format(end.getTime()) };
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.month_select_start_prev) {
			// Start-prev has no lower bound, because moving start earlier can never break start ≤
			// end.
			mStartMonth.add(Calendar.MONTH, -1);
		} else if (id == R.id.month_select_start_next) {
			// These guards repeat the enabled states set in refresh, so the order holds even if
			// onClick is reached while a button is disabled.
			if (!mStartMonth.before(mEndMonth)) {
				return;
			}
			mStartMonth.add(Calendar.MONTH, 1);
		} else if (id == R.id.month_select_end_prev) {
			if (!mEndMonth.after(mStartMonth)) {
				return;
			}
			mEndMonth.add(Calendar.MONTH, -1);
		} else if (id == R.id.month_select_end_next) {
			// Compared with the maximum date's month rather than the date itself, so the end may
			// reach a month the maximum date only partly covers.
			if (!mEndMonth.before(monthOf(mMaxDate.getTime()))) {
				return;
			}
			mEndMonth.add(Calendar.MONTH, 1);
		} else {
			// Clicks from any other view change nothing and do not notify the listener.
			return;
		}
		refresh();
		if (mListener != null) {
			String[] startEnd = getCurrentSelectDate();
			mListener.onMonthSelect(startEnd[0], startEnd[1]);
		}
	}

	private void refresh() {
		SimpleDateFormat fmt = new SimpleDateFormat(MONTH_PATTERN, Locale.CHINA);
		mTvStart.setText(fmt.format(mStartMonth.getTime()));
		mTvEnd.setText(fmt.format(mEndMonth.getTime()));
		// Example: with start and end on the same month, start-next and end-prev are both
		// disabled, leaving start-prev and, while end is below the maximum month, end-next.
		mBtnStartNext.setEnabled(mStartMonth.before(mEndMonth));
		mBtnEndPrev.setEnabled(mEndMonth.after(mStartMonth));
		mBtnEndNext.setEnabled(mEndMonth.before(monthOf(mMaxDate.getTime())));
	}

	/**
	 * A new Calendar in the default time zone, set to midnight of the day date falls on.
	 */
	private static Calendar dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar monthOf(Date date) {
		Calendar c = dayOf(date);
		// Keeps the midnight time from dayOf, so two month values are equal whenever they name the
		// same month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}
}
