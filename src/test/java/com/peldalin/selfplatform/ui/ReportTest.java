/*
 * Robolectric tests of the lab report list and detail (ReportActivity, ReportDetailActivity) and
 * of the examination report list and detail (CheckReportActivity, CheckReportDetailsActivity).
 * Each test logs in, launches a screen and awaits the adapter count or the hidden loading view
 * before reading the whole window through shown(). Lab rows are read from the app's adapter
 * unwrapped from the pull-to-refresh list. month() presses a range button and waits until the
 * loading view is gone. Cards are bound and the current family member is set in GlobalSettings
 * before launch, because both decide which reports are requested and whether the screen asks for a
 * card or closes.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lab reports and their detail, examination reports and their detail. */
public class ReportTest extends AppTest {

	private static String all(Activity a) {
		// Reads the decor view so titles, empty texts and every visible row are included.
		return shown(a.getWindow().getDecorView());
	}

	private static ListAdapter reports(ReportActivity a) {
		ListAdapter adapter = ((PullToRefreshListView) a.findViewById(R.id.reportLV)).getRefreshableView().getAdapter();
		// the pull-to-refresh list wraps the app's adapter with its header and footer
		return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** Clicks a month button and waits until the reload (cards, then reports) is done. */
	private void month(final Activity a, int button, final int loadingId) throws Exception {
		a.findViewById(button).performClick();
		// The loading view stays up through both requests (cards, then reports), so waiting on it
		// covers the full reload.
		await(() -> a.findViewById(loadingId).getVisibility() == View.GONE);
	}

	@Test
	public void labReportsOfTheBoundCardInTheChosenMonths() throws Exception {
		login();
		final ReportActivity a = launch(ReportActivity.class);
		await(() -> reports(a).getCount() == 1);
		String shown = all(a);
		assertTrue(shown.contains("单据号：L0001"));
		assertTrue(shown.contains("血常规 | 报告类别： | 常规检验 | 送检科室： | 心血管内科 | 报告科室： | 检验科"));
		assertFalse(shown.contains("尿培养"));

		// the start month two months back takes in the report of 35 days ago
		month(a, R.id.month_select_start_prev, R.id.loadingview);
		month(a, R.id.month_select_start_prev, R.id.loadingview);
		assertEquals(2, reports(a).getCount());
		assertTrue(all(a).contains("尿培养"));
	}

	@Test
	public void labReportsOfEveryBoundCardAndARowReusedForABareReport() throws Exception {
		login();
		ExT_Phr_CardBindRec second = new ExT_Phr_CardBindRec();
		second.setCardNo("100000000002");
		second.setCardType(1);
		second.setEhrId("E1001");
		// A second card for the same EHR id makes the screen request reports for both cards.
		WebServiceController.bindCard(second);
		final ReportActivity a = launch(ReportActivity.class);
		await(() -> reports(a).getCount() == 2);

		// the bare report of the second card, shown in the row that held the first card's report
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.reportLV)).getRefreshableView();
		// The bare report is the one with a null RepNo; bare is its position and 1 - bare is the
		// full report.
		int bare = ((G2110) reports(a).getItem(0)).getRepNo() == null ? 0 : 1;
		View row = reports(a).getView(1 - bare, null, lv);
		assertTrue(shown(row).contains("单据号：L0001"));
		// Passing the full report's row as convertView proves the adapter clears every field for a
		// bare report instead of leaving the earlier values in place.
		String shown = shown(reports(a).getView(bare, row, lv));
		assertTrue(shown.startsWith("检验报告单 | "));
		for (String old : new String[] { "L0001", "血常规", "常规检验", "心血管内科", "检验科", "王检", "李审" }) {
			assertFalse(old, shown.contains(old));
		}
	}

	@Test
	public void labReportRowShowsOnlyTheSummaryFields() throws Exception {
		// ReportSummaryField limits each row to the listed fields; here only the report name
		// remains, and the number, department and time vanish.
		GlobalSettings.INSTANCE.getHospitalParams().put("ReportSummaryField", "RepName");
		login();
		final ReportActivity a = launch(ReportActivity.class);
		await(() -> reports(a).getCount() == 1);
		String shown = all(a);
		assertTrue(shown.contains("检验报告单 | 报告名称： | 血常规"));
		assertFalse(shown.contains("L0001"));
		assertFalse(shown.contains("心血管内科"));
		assertFalse(shown.contains("11:00:00"));
	}

	@Test
	public void labReportDetailFromTheRowsDetailIcon() throws Exception {
		login();
		final ReportActivity list = launch(ReportActivity.class);
		await(() -> reports(list).getCount() == 1);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.reportLV)).getRefreshableView();
		reports(list).getView(0, null, lv).findViewById(R.id.detailBtn).performClick();
		Intent intent = next(list);
		assertEquals("L0001", ((G2110) intent.getSerializableExtra("Rep")).getRepNo());

		final ReportDetailActivity a = launch(ReportDetailActivity.class, intent);
		final ListView lines = (ListView) a.findViewById(R.id.report_detail_list);
		await(() -> lines.getAdapter().getCount() == 3);
		String shown = all(a);
		assertTrue(shown.contains("血常规"));
		assertTrue(shown.contains("检验科"));
		// The arrows mark values outside the range: 11.2 is above 3.5-9.5 and 125 is below
		// 130-175.
		assertTrue(shown.contains("白细胞计数 | 11.2↑ | 10^9/L | 3.5-9.5"));
		assertTrue(shown.contains("血红蛋白 | 125↓ | g/L | 130-175"));
	}

	@Test
	public void reportsEmptyOrWithoutCardOrWithAFailingCardLookup() throws Exception {
		// 李芳's card has no lab report: the empty text
		login("13800000002", "654321");
		final ReportActivity empty = launch(ReportActivity.class);
		await(() -> empty.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		assertEquals(0, reports(empty).getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.text_empty).getVisibility());
		assertEquals("暂无检验报告", text(empty, R.id.text_empty));

		login();
		// 张小雨, a member of the same account, has no bound card
		T_Phr_BaseInfo child = new T_Phr_BaseInfo();
		child.setEhrID("E1002");
		child.setName("张小雨");
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(child);
		ReportActivity a = launch(ReportActivity.class);
		// The member without a card gets the dialog; its right button starts
		// HosCardOperationActivity for a result.
		await(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
		Intent bind = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(HosCardOperationActivity.class.getName(), bind.getComponent().getClassName());

		// a member the server does not know: the card lookup fails; lab and examination reports toast, then close
		child.setEhrID("E9999");
		for (Class<? extends Activity> clz : Arrays.asList(ReportActivity.class, CheckReportActivity.class)) {
			final Activity s = launch(clz);
			// Both screens toast the disconnected message and stay open until a second of delayed
			// work has run.
			await(() -> a.getString(R.string.msg_service_disconnected).equals(toast()));
			assertFalse(s.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(clz.getSimpleName(), s.isFinishing());
			// Clearing the toasts keeps the next screen from matching the previous screen's
			// message.
			ShadowToast.reset();
		}
	}

	@Test
	public void checkReportsOfTheFirstCardAndTheirDetail() throws Exception {
		login();
		final CheckReportActivity list = launch(CheckReportActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.check_report_list);
		// Only the report of the first card is listed, so the second card's report is absent.
		await(() -> lv.getAdapter().getCount() == 1);
		String shown = all(list);
		assertTrue(shown.contains("胸部正位片"));
		assertFalse(shown.contains("腹部彩超"));

		View row = lv.getAdapter().getView(0, null, lv);
		row.performClick();
		Intent intent = next(list);
		// The row click passes the report name, number and department as separate string extras.
		assertEquals("胸部正位片", intent.getStringExtra("KEY_REP_NAME"));
		assertEquals("X0001", intent.getStringExtra("KEY_REP_NO"));
		assertEquals("放射科", intent.getStringExtra("KEY_DEP_NAME"));

		final CheckReportDetailsActivity a = launch(CheckReportDetailsActivity.class, intent);
		// Waits for the result text, which is the last thing the details screen fills in.
		await(() -> text(a, R.id.check_detail_result).length() > 0);
		assertEquals("胸部正位片", a.getTitle().toString());
		assertEquals("张三", text(a, R.id.check_detail_user_name));
		assertEquals("放射", text(a, R.id.check_detail_category));
		assertEquals("放射科", text(a, R.id.check_detail_dept_name));
		assertTrue(text(a, R.id.check_detail_description).startsWith("两肺纹理清晰"));
		assertEquals("心肺未见明显异常。", text(a, R.id.check_detail_result));
		assertTrue(text(a, R.id.check_detail_time).endsWith(" 10:00:00"));
	}
}
