/*
 * Robolectric tests of the registration and appointment flow: RegistrationSelectActivity leads to
 * the department screens, then DoctorActivity, DoctorIntroActivity, RegisterConfirmActivity and
 * finally OrderInfoActivity. Each step is launched from the Intent that next() captured from the
 * step before, so the extras are checked as they are handed along. param() writes hospital
 * parameters into GlobalSettings before a screen is launched, and these choose sub-hospitals,
 * date-first selection, tree depth and dynamic loading. The server fields from AppTest shape the
 * replies and record request bodies, and the source counts in the seed data change as orders are
 * placed within a test, which the "剩余" assertions follow.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration and appointment: kind of number, department, source, detail, confirmation, result. */
public class RegistrationTest extends AppTest {

	@Test
	public void choosingTheKindOpensTheDepartments() throws Exception {
		RegistrationSelectActivity a = launch(RegistrationSelectActivity.class);
		View notice = a.findViewById(R.id.register_notice_container);
		// The starting height is kept because the first click sets the height to 0 and the second
		// click must restore exactly this value.
		int collapsed = notice.getLayoutParams().height;
		a.findViewById(R.id.regiser_notice_bottom).performClick();
		assertEquals(0, notice.getLayoutParams().height);
		a.findViewById(R.id.regiser_notice_bottom).performClick();
		assertEquals(collapsed, notice.getLayoutParams().height);

		// with sub-hospitals: 1017's list, the choice sets the code and the subtitle
		a.findViewById(R.id.regist_select_regist).performClick();
		// dialog() waits until the sub-hospital list shows this name; item 1 is then checked and
		// confirmed with the positive button.
		AlertDialog d = dialog("东院");
		shadowOf(d).clickOnItem(1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted work, so the static WebUtil.SUB_HOSP_CODE and the subtitle are
		// set before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1000102", WebUtil.SUB_HOSP_CODE);
		assertEquals("东院", a.getSupportActionBar().getSubtitle());
		Intent i = next(a);
		assertEquals(DepartExpandableActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("is_type_regist", false));
		assertEquals("东院", ((G1017) i.getParcelableExtra("key_sub_hospital")).getHospName());

		// dates before departments, one-level departments
		param("HasSubHospitals", "0");
		// Date-first selection with one level of departments sends an appointment to the date
		// dialog and then to the flat alphabet list instead of the tree.
		param("IsShowDateBeforeDepartSelect", "1");
		param("DepthOfDept", "1");
		a = launch(RegistrationSelectActivity.class);
		a.findViewById(R.id.regist_select_appointment).performClick();
		// The dialog is awaited while it shows tomorrow; the assertion below expects item 1 to be
		// the day after tomorrow.
		shadowOf(dialog(day(1))).clickOnItem(1);
		i = next(a);
		assertEquals(DepartAlphabetActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra("is_type_regist", true));
		assertEquals(day(2), i.getStringExtra("key_order_date"));
	}

	@Test
	public void buttonsFollowTheFunctionList() {
		param("MobileFunctionList", "1002");
		Activity a = launch(RegistrationSelectActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.regist_select_regist).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.regist_select_appointment).getVisibility());
		param("MobileFunctionList", "1001");
		a = launch(RegistrationSelectActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.regist_select_regist).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.regist_select_appointment).getVisibility());
	}

	@Test
	public void departmentTreeLoadsChildrenOnClickAndOpensDoctors() throws Exception {
		G1017 east = bean(G1017.class, "SubHospCode", "1000102", "HospName", "东院");
		Intent in = intent(DepartExpandableActivity.class).putExtra("is_type_regist", true)
				.putExtra("key_sub_hospital", east);
		Activity a = launch(DepartExpandableActivity.class, in);
		final ExpandableListView list = (ExpandableListView) a.findViewById(android.R.id.list);
		// The two top-level groups arrive with no children, because children load only when a
		// group is clicked.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		clickGroup(list, 0);
		await(() -> list.isGroupExpanded(0));
		// Per group, the shown text is the name followed by its arrow: the expanded one shows ▾
		// and its children, the other shows ▸.
		assertEquals("内科 | ▾ | 心血管内科 | 消化内科 | 外科 | ▸ | ", shown(list));
		clickChild(list, 0, 0);
		Intent i = next(a);
		assertEquals(DoctorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("心血管内科", ((G1211) i.getSerializableExtra("Dept")).getDeptName());
		assertTrue(i.getBooleanExtra("Is_type_regist", false));
		// The tree passes TypeID 2, and a same-day registration carries no order date.
		assertEquals(2, i.getIntExtra("TypeID", 0));
		assertNull(i.getStringExtra("orderDate"));
		assertEquals("东院", ((G1017) i.getParcelableExtra("key_sub_hospital")).getHospName());

		// the sub-hospital goes on to the confirmation and the result
		login();
		// The sub-hospital name is expected as the confirmation subtitle, and the result screen
		// joins it to the hospital name.
		final OrderInfoActivity o = launch(OrderInfoActivity.class, order(i, "东院"));
		await(() -> o.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
		assertEquals("中心医院 - 东院", text(o, R.id.hospital));
	}

	@Test
	public void departmentTreeComesWholeWithoutDynamicLoadingOrShowsNone() throws Exception {
		param("IsDynamicLoadingSubDepts", "0");
		// With dynamic loading off, the fake server returns the whole tree in one reply, so
		// children exist before any click.
		server.allDepartsAtOnce = true;
		Intent in = intent(DepartExpandableActivity.class).putExtra("is_type_regist", false)
				.putExtra("key_order_date", day(1)).putExtra("key_sub_hospital", bean(G1017.class, "SubHospCode", "1000102"));
		Activity a = launch(DepartExpandableActivity.class, in);
		final ExpandableListView list = (ExpandableListView) a.findViewById(android.R.id.list);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// lastBodies is keyed by request code; the 1411 body must carry the sub-hospital code
		// taken from the extra.
		assertEquals("1000102", server.lastBodies.get(1411).get("SubHospCode").getAsString());
		// Clearing the map ensures the next check sees only the alphabet screen's own request.
		server.lastBodies.clear();
		// Copying the Intent keeps all its extras while changing the target to the alphabet
		// screen.
		final ListView flat = (ListView) launch(DepartAlphabetActivity.class, new Intent(in)
				.setClass(a, DepartAlphabetActivity.class)).findViewById(R.id.depart_alphabet_list);
		// The flat list holds 6 entries built from the same reply.
		await(() -> flat.getAdapter().getCount() == 6);
		assertEquals("1000102", server.lastBodies.get(1411).get("SubHospCode").getAsString());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		clickGroup(list, 1);
		// Group 1 must be expanded before its child at index 1 is clicked.
		clickChild(list, 1, 1);
		Intent i = next(a);
		assertEquals("骨科", ((G1211) i.getSerializableExtra("Dept")).getDeptName());
		assertFalse(i.getBooleanExtra("Is_type_regist", true));
		assertEquals(day(1), i.getStringExtra("orderDate"));

		// With the server stopped, loading fails; the screen shows its empty view and a toast.
		server.stop();
		a = launch(DepartExpandableActivity.class, in);
		final View empty = a.findViewById(android.R.id.empty);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("没有科室 | ", shown(empty));
		assertNotNull(toast());
	}

	@Test
	public void doctorListsTodaysSourcesOrThoseOfThePickedDay() throws Exception {
		DoctorActivity a = launch(DoctorActivity.class, doctors(true, "0101", "心血管内科"));
		ExpandableListView list = sources(a);
		assertEquals(View.GONE, a.findViewById(R.id.doctor_day_select).getVisibility());
		// A same-day screen hides the day picker and lists only today's sources.
		assertEquals(day(0) + " | 普通门诊 | 普通号 | 下午 | 6.00元 | 剩余20 | ", shown(list));

		a = launch(DoctorActivity.class, doctors(false, "0101", "心血管内科"));
		list = sources(a);
		assertEquals(day(1) + " | 普通门诊 | 普通号 | 下午 | 6.00元 | 剩余10 | ", shown(list));
		a.findViewById(R.id.doctor_day_select).performClick();
		// Item 2 of the day dialog is expected to be three days ahead; that day has no sources, so
		// the empty text shows and the list has no groups.
		shadowOf(dialog(day(7))).clickOnItem(2);
		final View empty = a.findViewById(R.id.text_empty);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(day(3), text(a, R.id.doctor_day_select));
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void detailAndConfirmationLeadToTheResult() throws Exception {
		login();
		DoctorActivity doctors = launch(DoctorActivity.class, doctors(true, "0202", "骨科"));
		// Clicking the first source of group 0 opens the doctor's introduction.
		childRow(sources(doctors), 0).performClick();
		Intent i = next(doctors);
		assertEquals(DoctorIntroActivity.class.getName(), i.getComponent().getClassName());
		DoctorIntroActivity intro = launch(DoctorIntroActivity.class, i);
		assertEquals("医生： | 赵磊 | 职称： | 主治医师 | 擅长： | 骨折、关节损伤 | 就诊日期： | " + day(0) + " | 就诊时段： | 全天 | 就诊地点： | 门诊楼三楼B区 | "
				+ "剩余号数： | 4 | 挂号费： | 5.0元 | 下一步 | ", shown(intro.findViewById(android.R.id.content)));
		intro.findViewById(R.id.confirmRgtBtn).performClick();

		// A null subtitle is expected, because no sub-hospital extra was passed.
		i = toOrderInfo(intro, null);
		assertEquals(OrderInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S17", ((G1417) i.getSerializableExtra("Dct")).getRegSourceID());
		assertEquals("骨科", ((G1211) i.getSerializableExtra("Dept")).getDeptName());
		assertTrue(i.getBooleanExtra("Is_type_regist", false));
		assertEquals(day(0), i.getStringExtra("OrderDate"));
		assertEquals("100000000001", ((ExT_Phr_CardBindRec) i.getSerializableExtra("CardInfo")).getCardNo());
		assertEquals("张三", ((T_Phr_BaseInfo) i.getSerializableExtra("PersonInfo")).getName());
		assertEquals("P0001", ((G1011) i.getSerializableExtra("patientInfo")).getPatientID());
		// The confirmation passes PayMode "1" and HasDetailTime true along with the card, person
		// and patient records of the logged-in user.
		assertEquals("1", i.getStringExtra("PayMode"));
		assertTrue(i.getBooleanExtra("HasDetailTime", false));
	}

	@Test
	public void submittingRegistersOrAppointsAndTakesOneFromTheCount() throws Exception {
		login();
		// The whole chain is driven for a same-day registration; OrderInfoActivity submits as soon
		// as it is launched.
		Intent order = order(doctors(true, "0101", "心血管内科"), null);
		final OrderInfoActivity a = launch(OrderInfoActivity.class, order);
		await(() -> a.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
		assertEquals("挂号成功！", toast());
		assertEquals("2", text(a, R.id.serialNumber));
		assertEquals("心血管内科", text(a, R.id.department));
		assertEquals("普通门诊", text(a, R.id.doctor));
		assertEquals("门诊楼二楼A区", text(a, R.id.treatLoaction));
		assertTrue(text(a, R.id.rgtTime).startsWith(day(0)));
		assertEquals("5.00元", text(a, R.id.subscribePay));
		// A fresh DoctorActivity for the same department shows the source one lower after the
		// order.
		assertTrue(shown(sources(launch(DoctorActivity.class, doctors(true, "0101", "心血管内科")))).contains("剩余19"));

		final OrderInfoActivity b = launch(OrderInfoActivity.class, order(doctors(false, "0202", "骨科"), null));
		await(() -> b.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
		assertEquals(b.getString(R.string.msg_success_appoint), toast());
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_order_identity).getVisibility());
		// An appointment result shows a six-digit identity code.
		assertTrue(text(b, R.id.order_identity).matches("\\d{6}"));
		assertTrue(text(b, R.id.rgtTime).startsWith(day(1)));
		// a source without detailed times whose time region is "0" shows the date alone
		final OrderInfoActivity d = launch(OrderInfoActivity.class, new Intent(b.getIntent()).putExtra("HasDetailTime", false)
				.putExtra("Dct", bean(G1417.class, "RegSourceID", "S12", "TimeRegion", "0")));
		await(() -> d.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
		assertEquals(day(1), text(d, R.id.rgtTime));

		// the last one of S16 is gone: the same source again is refused and the screen closes
		final OrderInfoActivity c = launch(OrderInfoActivity.class, b.getIntent());
		await(() -> "号源已满".equals(toast()));
		// The toast appears first; the screen finishes only after two seconds of delayed work,
		// with its result layout never shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(c.isFinishing());
		assertEquals(View.INVISIBLE, c.findViewById(R.id.orderLayout).getVisibility());
	}

	@Test
	public void flatDepartmentsOpenTheIntroductionOrBookTheDay() throws Exception {
		server.allDepartsAtOnce = true;
		DepartAlphabetActivity a = launch(DepartAlphabetActivity.class,
				intent(DepartAlphabetActivity.class).putExtra("is_type_regist", true));
		final ListView list = (ListView) a.findViewById(R.id.depart_alphabet_list);
		await(() -> list.getAdapter().getCount() == 6);
		// Entries are grouped under letter headers, and each department's row shows its location.
		assertTrue(shown(list).startsWith("G | 骨科 | 门诊楼三楼B区 | N | 内科 | "));
		// Position 1 is the department with an introduction; position 0, used further down, has
		// none.
		list.performItemClick(null, 1, 1);
		Intent i = next(a);
		assertEquals(DepartmentIntroActivity.class.getName(), i.getComponent().getClassName());
		DepartmentIntroActivity intro = launch(DepartmentIntroActivity.class, i);
		assertEquals("内科下设心血管内科、消化内科。", text(intro, R.id.deptIntro));
		assertEquals("门诊楼二楼", text(intro, R.id.address));
		intro.findViewById(R.id.expertBtn).performClick();
		// The expert button passes TypeID 1 and the common button passes TypeID 2.
		assertEquals(1, next(intro).getIntExtra("TypeID", 0));
		intro.findViewById(R.id.commonBtn).performClick();
		i = next(intro);
		assertEquals(DoctorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("TypeID", 0));
		assertEquals("内科", ((G1211) i.getSerializableExtra("Dept")).getDeptName());

		list.performItemClick(null, 0, 0);
		intro = launch(DepartmentIntroActivity.class, next(a));
		assertEquals(intro.getString(R.string.noDeptIntro), text(intro, R.id.deptIntro));

		// an appointment opens the day's doctors and books that day
		login();
		a = launch(DepartAlphabetActivity.class, intent(DepartAlphabetActivity.class)
				.putExtra("is_type_regist", false).putExtra("key_order_date", day(1)));
		final ListView days = (ListView) a.findViewById(R.id.depart_alphabet_list);
		await(() -> days.getAdapter().getCount() == 6);
		// The last of the 6 entries; its day's source loses one place once the order below is
		// placed.
		days.performItemClick(null, 5, 5);
		Intent doctors = next(a);
		assertEquals(DoctorActivity.class.getName(), doctors.getComponent().getClassName());
		final OrderInfoActivity o = launch(OrderInfoActivity.class, order(doctors, null));
		await(() -> o.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
		assertEquals(o.getString(R.string.msg_success_appoint), toast());
		assertTrue(text(o, R.id.rgtTime).startsWith(day(1)));
		assertTrue(shown(sources(launch(DoctorActivity.class, doctors))).contains("剩余9"));
	}

	// ---------------------------------------------------------------- helpers

	/** Drives DoctorActivity → DoctorIntroActivity → RegisterConfirmActivity (with that subtitle); returns the Intent to OrderInfoActivity. */
	private Intent order(Intent doctorsIntent, String subtitle) throws Exception {
		DoctorActivity doctors = launch(DoctorActivity.class, doctorsIntent);
		childRow(sources(doctors), 0).performClick();
		DoctorIntroActivity intro = launch(DoctorIntroActivity.class, next(doctors));
		intro.findViewById(R.id.confirmRgtBtn).performClick();
		return toOrderInfo(intro, subtitle);
	}

	/**
	 * The confirm button is awaited until it is enabled, because it stays disabled while the
	 * confirmation loads.
	 */
	private Intent toOrderInfo(DoctorIntroActivity intro, String subtitle) throws Exception {
		Intent i = next(intro);
		assertEquals(RegisterConfirmActivity.class.getName(), i.getComponent().getClassName());
		final RegisterConfirmActivity confirm = launch(RegisterConfirmActivity.class, i);
		assertEquals(subtitle, confirm.getSupportActionBar().getSubtitle());
		await(() -> confirm.findViewById(R.id.reg_confirm_btn_ok).isEnabled());
		confirm.findViewById(R.id.reg_confirm_btn_ok).performClick();
		return next(confirm);
	}

	/** The extras ExpandableDepartFragment passes to DoctorActivity. */
	private Intent doctors(boolean sameDay, String deptId, String deptName) {
		// sameDay becomes Is_type_regist: true is a same-day registration, false an appointment.
		return intent(DoctorActivity.class).putExtra("Is_type_regist", sameDay).putExtra("TypeID", 2)
				.putExtra("Dept", dept(deptId, deptName)).putExtra("key_caller_spec", "ExpandableDepartFragment");
	}

	private ExpandableListView sources(Activity a) throws Exception {
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.doctorList);
		// Waits for at least one group, so a day without sources would end in an await timeout
		// rather than an empty list.
		await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	private static View childRow(ExpandableListView list, int child) {
		// Builds the row with a null convertView for child child of group 0.
		return list.getExpandableListAdapter().getChildView(0, child, false, null, list);
	}

	private G1211 dept(String id, String name) {
		// The location follows the id: department 0101 gets one location and every other
		// department gets the other, matching what the result screens later show.
		return bean(G1211.class, "DeptID", id, "DeptName", name, "Location", "0101".equals(id) ? "门诊楼二楼A区" : "门诊楼三楼B区");
	}

	private static Intent intent(Class<?> clz) {
		return new Intent(RuntimeEnvironment.getApplication(), clz);
	}

	/** The latest dialog once it shows a list holding item. */
	private AlertDialog dialog(final String item) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The list must exist and contain the item, since the dialog can be showing before its
			// entries are filled in.
			return d != null && d.isShowing() && d.getListView() != null && shown(d.getListView()).contains(item);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickGroup(ExpandableListView list, int group) {
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		// The group's view and its flat position in the list are passed so the list handles the
		// click as a tap on that row; the last argument is the group index used as the id.
		list.performItemClick(ad.getGroupView(group, false, null, list),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
	}

	/**
	 * Package-visible so other tests in the package can click into expandable lists the same way.
	 */
	static void clickChild(ExpandableListView list, int group, int child) {
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		list.performItemClick(ad.getChildView(group, child, false, null, list),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
	}

	private static void param(String key, String value) {
		GlobalSettings.INSTANCE.getHospitalParams().put(key, value);
	}

	/** yyyy-MM-dd, n days from today */
	private static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}
