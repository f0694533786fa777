/*
 * Opens the hospital information screen from the home grid without logging in and checks its four
 * tabs in order. The first tab holds the introduction text, the logo, a memory-cache entry, and
 * tappable website and phone links. The second holds the department place list. The third holds
 * the doctor list with its detail popup. The fourth holds department introductions that open
 * RichTextActivity, which finishes after a toast when a department has none. Each tab's view comes
 * from mTabsAdapter after the TabHost switches to it, and its asynchronous content is awaited
 * before any assertion.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;

import org.junit.Test;

/** The hospital's information from the home grid without login: introduction, department places, doctors, department introductions. */
public class HospitalInfoTest extends AppTest {

	/** Taps the underlined text and returns the Intent handed to the system. */
	private Intent tapLink(HospitalIntroductionActivity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// The cast requires the field's text to be Spanned, and index 0 takes the first clickable
		// span, so the field must carry at least one.
		Spanned text = (Spanned) v.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(v);
		return next(a);
	}

	private static int drawableRes(ImageView v) {
		// Reads back the resource id the shadow drawable was created from, so it can be compared
		// with R.drawable values.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void introductionDepartmentPlacesAndDoctors() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.home_layout);
		// Each cell is built straight from the adapter, so the grid need not be laid out; the cell
		// whose tag is the introduction activity class is the one clicked.
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			View cell = grid.getAdapter().getView(p, null, grid);
			if (cell.getTag() == HospitalIntroductionActivity.class) {
				grid.performItemClick(cell, p, 0);
			}
		}
		// The intent started by that click is launched, so the screen is reached the way the home
		// grid reaches it.
		final HospitalIntroductionActivity a = launch(HospitalIntroductionActivity.class, next(home));
		assertEquals("医院介绍", a.getTitle().toString());
		final View intro = a.mTabsAdapter.getCurrentItem(0).getView();
		// The introduction loads asynchronously; the wait ends once the hospital name appears, and
		// the full joined text is compared afterwards.
		await(() -> shown(intro).contains("示范人民医院"));
		assertEquals("示范人民医院 | 医院等级： | 三级医院 | 地址： | 示范市健康路1号 | 电话： | 02012345678 | 网址： | "
				+ "http://www.example.com/ | 交通指南 | 乘1路、12路公交车至健康路站下车，步行100米 | 特色专科 | "
				+ "心血管内科、普通外科为重点专科 | 医院简介 | 示范人民医院是一所集医疗、教学、科研于一体的三级综合医院，开放床位800张。 | ",
				shown(intro));
		assertEquals(R.drawable.selector_home_hospital, drawableRes((ImageView) a.findViewById(R.id.hos_intro_logo)));
		// The loaded hospital information is kept in the app memory cache under this key.
		assertTrue(GlobalSettings.INSTANCE.getAppMemoryCache().containsKey("key_cache_hospital_info"));
		// The website link gives ACTION_VIEW with the address as data, and the phone link gives
		// the same action with a tel: URI built from the number.
		Intent web = tapLink(a, R.id.hos_intro_website);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/", web.getDataString());
		Intent phone = tapLink(a, R.id.hos_intro_phone);
		assertEquals(Intent.ACTION_VIEW, phone.getAction());
		assertEquals("tel:02012345678", phone.getDataString());

		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		// After the tab switch, page 1 of the adapter is current and its place list fills
		// asynchronously to six rows.
		tabs.setCurrentTab(1);
		final ListView places = (ListView) a.mTabsAdapter.getCurrentItem(1).getView()
				.findViewById(R.id.depart_pos_position_list);
		await(() -> places.getCount() == 6);
		String rows = shown(places);
		assertTrue(rows, rows.contains("心血管内科 | 位置： | 门诊楼二楼A区 | ") && rows.contains("骨科 | 位置： | 门诊楼三楼B区 | "));

		tabs.setCurrentTab(2);
		final ExpandableListView doctors = (ExpandableListView) a.mTabsAdapter.getCurrentItem(2).getView()
				.findViewById(android.R.id.list);
		// Collapsed, the list has one row per group, two here; once group 0 is expanded, its two
		// doctors follow the header.
		await(() -> doctors.getCount() == 2);
		doctors.expandGroup(0);
		// Idling the main looper lets the expanded children lay out before their text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("内科 | 2人 | 张建国 | 主任医师 | 刘敏 | 副主任医师 | 外科 | 2人 | ", shown(doctors));
		// Position 1 is the first doctor under group 0, because position 0 is the group header;
		// the detail appears in a popup window that QueueTest.lastWindow returns.
		doctors.performItemClick(doctors.getChildAt(1), 1, 0);
		await(() -> QueueTest.lastWindow().findViewById(R.id.doct_details_name) != null);
		View popup = QueueTest.lastWindow();
		assertEquals("张建国 | 科室： | 内科 | 职称： | 主任医师 | 擅长： | 高血压、冠心病 | 关闭 | ", shown(popup));
		assertEquals(R.drawable.icon_doctor, drawableRes((ImageView) popup.findViewById(R.id.doct_details_image)));
		// a doctor without a reminder (刘敏) still shows the specialty
		popup.findViewById(R.id.doct_detals_close).performClick();
		// Position 2 is the second doctor of group 0; the first popup was closed before this
		// click.
		doctors.performItemClick(doctors.getChildAt(2), 2, 0);
		await(() -> shown(QueueTest.lastWindow()).startsWith("刘敏"));
		assertTrue(shown(QueueTest.lastWindow()).contains("擅长： | 胃炎、消化道溃疡 | "));

		tabs.setCurrentTab(3);
		final ExpandableListView departs = (ExpandableListView) a.mTabsAdapter.getCurrentItem(3).getView()
				.findViewById(android.R.id.list);
		await(() -> departs.getCount() == 2);
		// Both groups are expanded so that RegistrationTest.clickChild can reach a child of either
		// group; each of group 0's two children opens RichTextActivity with its matching
		// introduction.
		departs.expandGroup(0);
		departs.expandGroup(1);
		String[] intros = {"心血管内科擅长高血压、冠心病、心律失常的诊治。", "消化内科擅长胃炎、消化道溃疡的诊治，开展胃肠镜检查。"};
		for (int c = 0; c < 2; c++) {
			RegistrationTest.clickChild(departs, 0, c);
			Intent i = next(a);
			assertEquals(RichTextActivity.class.getName(), i.getComponent().getClassName());
			final RichTextActivity r = launch(RichTextActivity.class, i);
			await(() -> text(r, android.R.id.text1).length() > 0);
			assertEquals(intros[c], text(r, android.R.id.text1));
		}
		// The second child of group 1 has no introduction, so RichTextActivity shows a toast
		// instead of text.
		RegistrationTest.clickChild(departs, 1, 1);
		final RichTextActivity none = launch(RichTextActivity.class, next(a));
		await(() -> "暂无简介".equals(toast()));
		// Advancing the main looper by two seconds runs the delayed work, after which the activity
		// is finishing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(none.isFinishing());
	}
}
