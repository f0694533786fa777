/*
 * Robolectric tests of RegisterInfoActivity against the seed data that login() and
 * WebServiceController provide. Every screen comes through start(), which records its controller
 * in started, so destroyScreens can tear it down after each test and again inside open() before a
 * new screen is built. open() launches with a bare Intent and blocks until loaded() sees every tab
 * page finished, and only then are lists read through shown(), whose output the assertions expect
 * as texts joined by " | ". Hospital parameters and the current family account in GlobalSettings
 * are set before open(), since they decide which tabs appear and whether the card dialog shows.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Registration and appointment records (RegisterInfoActivity), cancelling an appointment, the month range. */
public class RegisterInfoTest extends AppTest {
	/**
	 * Controllers in start order; each stays listed until destroyScreens has destroyed it.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** The screens register on the default EventBus, which outlives a screen and a test: destroy them. */
	@After
	public void destroyScreens() {
		// Runs the lifecycle back down in the order Android would, after setup() has taken it up
		// through resume.
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
		// Emptying the list keeps the next call from destroying the same controllers a second
		// time.
		started.clear();
	}

	private <T extends Activity> T start(Class<T> clz, Intent intent) {
		// The controller is listed before setup() runs, so a screen whose creation throws is still
		// torn down afterwards.
		ActivityController<T> c = Robolectric.buildActivity(clz, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Opened as the home cell and HospitalPersonalActivity open it: no extras. */
	private RegisterInfoActivity open() throws Exception {
		// Earlier screens are destroyed first, so that only the new screen receives bus events;
		// this is why tests can call open() again and then assert only on the newer screen.
		destroyScreens();
		final RegisterInfoActivity a = start(RegisterInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity.class));
		await(() -> loaded(a));
		return a;
	}

	/**
	 * True only when no page still shows its progress container; an adapter with no pages counts
	 * as loaded.
	 */
	private static boolean loaded(RegisterInfoActivity a) {
		for (int i = 0; i < a.mTabsAdapter.getCount(); i++) {
			if (a.mTabsAdapter.getCurrentItem(i).getView().findViewById(R.id.progressContainer)
					.getVisibility() != View.GONE) {
				return false;
			}
		}
		return true;
	}

	private static Fragment page(RegisterInfoActivity a, int position) {
		return a.mTabsAdapter.getCurrentItem(position);
	}

	/**
	 * Reads the whole page view rather than the list alone, so empty texts are included in what
	 * the test sees.
	 */
	private static String list(RegisterInfoActivity a, int position) {
		return shown(page(a, position).getView());
	}

	private void click(RegisterInfoActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private void switchTab(RegisterInfoActivity a, int tab) throws Exception {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		await(() -> loaded(a));
	}

	/**
	 * Formats like yyyy-MM-dd with Locale.US, the same form the activity's getStartDate and
	 * getEndDate return, so the strings can be compared directly.
	 */
	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** A member of the account (张小雨) who has no card bound in the seed data. */
	private void memberWithoutCard() throws Exception {
		login();
		// Index 1 picks the second member returned for the logged-in user; the seed data gives
		// that member no bound card.
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(
				WebServiceController.getFamilyMembers(GlobalSettings.INSTANCE.getCurrentUser()).get(1));
	}

	@Test
	public void recordsOfTheCardFollowTheRangeAndTheTab() throws Exception {
		login();
		RegisterInfoActivity a = open();
		// The default function list allows both kinds of record, which gives two pages and a
		// visible tab strip.
		assertEquals(2, a.mTabsAdapter.getCount());
		assertEquals(View.VISIBLE, a.findViewById(android.R.id.tabs).getVisibility());
		assertTrue(page(a, 0) instanceof RegisterInfoActivity.RegisterFragment);
		assertTrue(page(a, 1) instanceof RegisterInfoActivity.AppointmentFragment);
		// this month: today's registration, not the one 35 days ago
		assertTrue(list(a, 0).contains("R0001 | 号源： | 普通门诊 | 科室： | 心血管内科"));
		assertFalse(list(a, 0).contains("R0003"));

		// Two presses move the start to the first day of the month two back, which is at least 59
		// days before today. The registration from 35 days ago therefore always falls inside the
		// range.
		click(a, R.id.month_select_start_prev);
		click(a, R.id.month_select_start_prev);
		await(() -> loaded(a));
		assertTrue(list(a, 0).contains("R0003 | 号源： | 刘敏 | 科室： | 消化内科"));

		// the tab change reaches onEvent(String): the range is back to this month, both lists reload
		switchTab(a, 1);
		// The pager follows the tab host, so the second page is now current.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertFalse(list(a, 0).contains("R0003"));
		assertTrue(list(a, 0).contains("R0001"));
	}

	@Test
	public void tabsFollowMobileFunctionListWithTheirEmptyTexts() throws Exception {
		memberWithoutCard();
		// Binding a card for the member means no card dialog appears; the lists come back empty
		// because no records exist for this card.
		ExT_Phr_CardBindRec card = new ExT_Phr_CardBindRec();
		card.setCardNo("100000000002");
		card.setCardType(1);
		card.setEhrId("E1002");
		card.setHospitalCode("10001");
		WebServiceController.bindCard(card);

		// With code 1002 and without 1001, only the registration page is built; later, 1001
		// without 1002 builds only the appointment page.
		GlobalSettings.INSTANCE.getHospitalParams().put("MobileFunctionList", "1002|1003");
		RegisterInfoActivity a = open();
		assertEquals(1, a.mTabsAdapter.getCount());
		// With a single page the tab strip is hidden.
		assertEquals(View.GONE, a.findViewById(android.R.id.tabs).getVisibility());
		assertTrue(page(a, 0) instanceof RegisterInfoActivity.RegisterFragment);
		assertEquals("没有挂号记录! | ", list(a, 0));
		click(a, R.id.month_select_start_prev); // reloads the one list
		await(() -> loaded(a));
		assertEquals("没有挂号记录! | ", list(a, 0));

		GlobalSettings.INSTANCE.getHospitalParams().put("MobileFunctionList", "1001|1003");
		RegisterInfoActivity b = open();
		assertEquals(1, b.mTabsAdapter.getCount());
		assertEquals(View.GONE, b.findViewById(android.R.id.tabs).getVisibility());
		assertTrue(page(b, 0) instanceof RegisterInfoActivity.AppointmentFragment);
		assertEquals("没有预约记录! | ", list(b, 0));
	}

	@Test
	public void withoutCardTheDialogOffersBindingAndDecliningCloses() throws Exception {
		memberWithoutCard();
		RegisterInfoActivity a = open();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The right button accepts the offer and starts HosCardOperationActivity for a result with
		// request code 1.
		d.findViewById(R.id.dialog_base_right).performClick();
		IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HosCardOperationActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals(1, bind.requestCode);

		RegisterInfoActivity b = open();
		d = ShadowDialog.getLatestDialog();
		// The left button declines. The screen does not finish at once, only after the main looper
		// has run a second of delayed work.
		d.findViewById(R.id.dialog_base_left).performClick();
		assertFalse(b.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(b.isFinishing());

		// without an appointment tab the register list asks for the card
		GlobalSettings.INSTANCE.getHospitalParams().put("MobileFunctionList", "1002|1003");
		open();
		// Comparing with the earlier dialog proves that a new dialog was raised, rather than the
		// old one still being found.
		assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingAnAppointmentReloadsAndGivesTheSourceBack() throws Exception {
		login();
		RegisterInfoActivity a = open();
		switchTab(a, 1);
		// If today is the month's last day, tomorrow is exactly the day past the month's end that
		// this press allows.
		click(a, R.id.month_select_end_next); // up to a day past this month: tomorrow's appointment is in
		await(() -> loaded(a));
		ListView lv = (ListView) page(a, 1).getView().findViewById(android.R.id.list);
		int row = 0;
		// Searches the rows for order A0001; if that order were missing, getItem would run past
		// the end and the test would fail with an exception.
		while (!"A0001".equals(((G1510) lv.getAdapter().getItem(row)).getOrderID())) {
			row++;
		}
		G1510 booked = (G1510) lv.getAdapter().getItem(row);
		// A null convertView makes the adapter build a fresh row, so no state carries over from
		// another row.
		View v = lv.getAdapter().getView(row, null, lv);
		assertTrue(shown(v).startsWith("心血管内科 | 已预约 | 张建国 主任医师 | "));
		v.findViewById(R.id.item_appointment_cancel).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirmation text names the booked order's date and its department.
		assertTrue(shown(d.getWindow().getDecorView()).contains("确定取消" + booked.getOrderDate() + " 心血管内科的预约吗？"));
		d.findViewById(R.id.dialog_base_right).performClick();
		await(() -> "预约已取消".equals(toast()));
		// the "RegisterInfo" broadcast reloads the lists
		final int r = row;
		// The count check guards getView while the list is being replaced during the reload.
		await(() -> loaded(a) && lv.getAdapter().getCount() > r
				&& shown(lv.getAdapter().getView(r, null, lv)).startsWith("心血管内科 | 已取消 | "));
		assertFalse(list(a, 1).contains("取消预约"));

		// the source of that day shows its count given back (3 in the seed data)
		G1211 dept = bean(G1211.class, "DeptID", "0101", "DeptName", "心血管内科");
		// The extras describe an appointment (Is_type_regist false) of TypeID 1 on the booked
		// date, so DoctorActivity lists the sources of exactly that day.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DoctorActivity.class)
				.putExtra("Is_type_regist", false).putExtra("TypeID", 1).putExtra("Dept", dept)
				.putExtra("orderDate", booked.getOrderDate());
		final DoctorActivity doctors = start(DoctorActivity.class, i);
		await(() -> doctors.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		ExpandableListView sources = (ExpandableListView) doctors.findViewById(R.id.doctorList);
		String s = shown(sources.getExpandableListAdapter().getChildView(0, 0, false, null, sources));
		// Passing s as the message reports the actual row text if the check fails.
		assertTrue(s, s.startsWith("张建国 | 主任医师 | ") && s.contains("剩余4"));
	}

	@Test
	public void monthRangeKeepsTheLimitsOfEachTab() throws Exception {
		login();
		RegisterInfoActivity a = open();
		MonthSelectWidget w = (MonthSelectWidget) a.findViewById(R.id.month_select);
		Calendar today = Calendar.getInstance();
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = (Calendar) first.clone();
		// Example: in a 30-day month, last is day 30 and dayPast is day 1 of the next month;
		// prevFirst is day 1 of the month before.
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		Calendar dayPast = (Calendar) last.clone();
		dayPast.add(Calendar.DAY_OF_MONTH, 1);
		Calendar prevFirst = (Calendar) first.clone();
		prevFirst.add(Calendar.MONTH, -1);

		// registrations: up to today
		assertEquals(Arrays.asList(day(first), day(today)), Arrays.asList(w.getCurrentSelectDate()));
		click(a, R.id.month_select_end_next);
		assertEquals(day(today), RegisterInfoActivity.getEndDate());
		// a new choice reaches onMonthSelect(start, end)
		click(a, R.id.month_select_start_prev);
		assertEquals(day(prevFirst), RegisterInfoActivity.getStartDate());
		assertEquals(day(today), RegisterInfoActivity.getEndDate());

		// appointments: this month, then up to a day past its end and no further
		switchTab(a, 1);
		// Switching to the appointment tab resets the range to the whole month.
		assertEquals(Arrays.asList(day(first), day(last)), Arrays.asList(w.getCurrentSelectDate()));
		click(a, R.id.month_select_end_next);
		// The second press changes nothing, because the end is capped at dayPast.
		click(a, R.id.month_select_end_next);
		assertEquals(day(first), RegisterInfoActivity.getStartDate());
		assertEquals(day(dayPast), RegisterInfoActivity.getEndDate());
		await(() -> loaded(a));

		switchTab(a, 0);
		// Returning to the registration tab brings the end back to today.
		assertEquals(Arrays.asList(day(first), day(today)), Arrays.asList(w.getCurrentSelectDate()));
		assertEquals(day(today), RegisterInfoActivity.getEndDate());
	}
}
