/*
 * Checks the inpatient fee screen for the logged-in user's first card. On launch it shows today's
 * lines with the patient, ward and day total. Picking another day through the date dialog reloads
 * both the list and the total. A day after today is refused and the screen stays on today. A day
 * without lines empties the list, shows the empty text and toasts the no-record message. The
 * helpers pick, day and rows use the same view ids as the activity, so they work against any state
 * it is in.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Inpatient fees: a day's fee lines of the first card, the day picked in the date dialog. */
public class HospitalizationFeeTest extends AppTest {

	/** Opens the date dialog, sets the day daysAgo before today (negative: after today) and confirms. */
	private Calendar pick(HospitalizationFeeActivity a, int daysAgo) {
		// Tapping the time field opens the date dialog; the picker is set first, and then the left
		// button confirms.
		a.findViewById(R.id.hospital_fee_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) d.findViewById(R.id.date_time_picker_date);
		Calendar c = Calendar.getInstance();
		// Subtracting daysAgo days means 1 gives yesterday and -1 gives tomorrow, with Calendar
		// carrying over month and year.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.dialog_base_left).performClick();
		return c;
	}

	private static String day(Calendar c) {
		// %tF formats the calendar as yyyy-MM-dd, the form the screen prints in its time field.
		return String.format("%tF", c);
	}

	private static int rows(HospitalizationFeeActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.hospital_fee_list);
		// Before the first load the list may have no adapter, which counts as zero rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@Test
	public void todaysFeesThenAnotherDay() throws Exception {
		login();
		final HospitalizationFeeActivity a = launch(HospitalizationFeeActivity.class);
		// Today has three lines, and their total is 101.00.
		await(() -> rows(a) == 3);
		assertEquals(day(Calendar.getInstance()), text(a, R.id.hospital_fee_time));
		assertEquals("张三", text(a, R.id.hospital_fee_user_name));
		assertEquals("心血管内科病区", text(a, R.id.hospital_fee_dept_name));
		assertEquals("101.00元", text(a, R.id.hospital_fee_cash));
		assertTrue(shown(a.findViewById(R.id.hospital_fee_list)).contains("氯化钠注射液 | 规格： | 250ml | 单位： | 瓶 | 单价： | 5.50元 | 数量： | 2 | 金额： | 11.00"));

		// Yesterday has two lines totalling 132.00, and the time field follows the picked day.
		Calendar yesterday = pick(a, 1);
		await(() -> rows(a) == 2);
		assertEquals(day(yesterday), text(a, R.id.hospital_fee_time));
		assertEquals("132.00元", text(a, R.id.hospital_fee_cash));
		assertTrue(shown(a.findViewById(R.id.hospital_fee_list)).contains("心电监护"));

		// a line without a specification, bound into the recycled row of a line with one
		pick(a, 3);
		// The wait is on the total because the row count alone cannot tell this day's load from an
		// earlier one.
		await(() -> text(a, R.id.hospital_fee_cash).equals("16.00元"));
		ListView lv = (ListView) a.findViewById(R.id.hospital_fee_list);
		// Row 0 is built first and handed back as convertView for row 1, so the startsWith check
		// passes only if nothing is left between the specification label and the unit label.
		String s = shown(lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv));
		assertTrue(s, s.startsWith("护理费 | 规格： | 单位： | 日"));
	}

	@Test
	public void noDayAfterTodayAndADayWithoutLinesSaysSo() throws Exception {
		login();
		final HospitalizationFeeActivity a = launch(HospitalizationFeeActivity.class);
		await(() -> rows(a) == 3);

		// A day after today leaves today's three lines, so the wait also requires the loading view
		// to be gone, which means the reload has finished.
		pick(a, -1);
		await(() -> rows(a) == 3 && a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals(day(Calendar.getInstance()), text(a, R.id.hospital_fee_time));

		final String none = a.getString(R.string.msg_no_record);
		// Five days back has no fee lines.
		Calendar c = pick(a, 5);
		await(() -> none.equals(toast()));
		assertEquals(day(c), text(a, R.id.hospital_fee_time));
		// The list is empty while the time field keeps the picked day rather than going back to
		// today.
		assertEquals(0, rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_text).getVisibility());
	}
}
