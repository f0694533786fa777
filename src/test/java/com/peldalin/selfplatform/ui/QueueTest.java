/*
 * Checks the waiting-queue screen: the first card's clinic and drug queues sorted by time,
 * refreshing through the popup menu, a failed refresh, and the path through a sub-hospital choice
 * and the department list to one department's queue. Popups are reached by reflection on the
 * window manager's view list, and views within them by a depth-first search for a view class. A
 * second test switches the hospital flags, which are set before login, to drop the drug queue, the
 * sub-hospital choice and the menu.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.response.G1017;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The waiting queue: the first card's clinic and drug queues, refresh, and a department's queue. */
public class QueueTest extends AppTest {

	/** The window shown last (a popup menu or popup window): the window manager's last view */
	static View lastWindow() throws Exception {
		// WindowManagerGlobal is internal to the platform, so it is loaded by name and its mViews
		// list is read through reflection.
		Class<?> c = Class.forName("android.view.WindowManagerGlobal");
		Field f = c.getDeclaredField("mViews");
		f.setAccessible(true);
		List<?> views = (List<?>) f.get(c.getMethod("getInstance").invoke(null));
		// The newest window is the last one added; an empty list throws IndexOutOfBoundsException.
		return (View) views.get(views.size() - 1);
	}

	/**
	 * Depth-first, pre-order search: the view itself is checked before its children, and the first
	 * match found is returned, or null if none.
	 */
	static <T> T find(View v, Class<T> clz) {
		if (clz.isInstance(v)) {
			return clz.cast(v);
		}
		// Leaf views skip the loop because only a ViewGroup has children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), clz);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Taps the item at the position of the popup menu that the queue screen's menu button opens. */
	private void menu(WatingQueueActivity a, int position) throws Exception {
		a.findViewById(R.id.waiting_queue_menu).performClick();
		ListView menu = find(lastWindow(), ListView.class);
		// getChildAt assumes the menu's items are all laid out, so the child index matches the
		// list position.
		menu.performItemClick(menu.getChildAt(position), position, 0);
		// Runs the work that the item click posted to the main looper before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void queueOfFirstCardRefreshAndDepartmentQueue() throws Exception {
		login();
		final WatingQueueActivity a = launch(WatingQueueActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.waiting_queue_list);
		final TextView time = (TextView) a.findViewById(R.id.waiting_queue_refresh_time);
		// Two rows: one clinic queue and one drug queue.
		await(() -> list.getCount() == 2);
		// the clinic queue (08:30) before the drug queue (09:10), though the drug queue is loaded first
		String rows = shown(list);
		assertTrue(rows, rows.indexOf("心血管内科 张建国") < rows.indexOf("取药：门诊西药房3号窗口"));
		// My number 12 with the current number 8 leaves 12 - 8 = 4 people waiting.
		assertTrue(rows.contains("门诊楼二楼A区3诊室 | 12 | 我的号 | 8 | 当前号 | 4 | 等候人数"));
		assertTrue(time.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// The menu is offered, so the separate refresh button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.waiting_queue_refresh).getVisibility());

		// Resetting the time to a sentinel lets the await detect that a new refresh has written
		// it.
		time.setText("--:--");
		menu(a, 0);
		await(() -> !time.getText().toString().equals("--:--") && list.getCount() == 2);
		// a refresh the server fails shows its error, not the old rows under a new time
		String url = WebUtil.SERVER_URL;
		// Appending a bad path makes the server answer 404 for the refresh.
		WebUtil.SERVER_URL = url + "none/";
		time.setText("--:--");
		menu(a, 0);
		await(() -> !time.getText().toString().equals("--:--"));
		assertEquals("服务器错误（HTTP 404）", toast());
		// A failed refresh empties the list instead of keeping the previous rows.
		assertEquals(0, list.getCount());
		// The URL is shared static state, so it is restored before the later calls.
		WebUtil.SERVER_URL = url;

		// department queue: the sub-hospital choice, then the departments, then the queue
		menu(a, 1);
		// the sub-hospital list, once the loading dialog of the 1017 call has given way to it
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 of the list is the sub-hospital "东院"; the positive button confirms the
		// choice.
		d.getListView().performItemClick(d.getListView().getChildAt(1), 1, 1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toDepts = next(a);
		assertEquals(DepartExpandableActivity.class.getName(), toDepts.getComponent().getClassName());
		// The department list receives the class to open next as an extra, so the same list can
		// serve other flows.
		assertEquals(WaitingQueueDepartActivity.class, toDepts.getSerializableExtra("key_next_activity"));
		assertEquals("东院", ((G1017) toDepts.getParcelableExtra("key_sub_hospital")).getHospName());

		final DepartExpandableActivity depts = launch(DepartExpandableActivity.class, toDepts);
		final ExpandableListView groups = find(depts.getWindow().getDecorView(), ExpandableListView.class);
		await(() -> groups.getCount() == 2);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		// Expanding group 0 adds its two children, raising the count from 2 to 4; position 1 is
		// then the first child of group 0.
		await(() -> groups.getCount() == 4);
		groups.performItemClick(groups.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent toQueue = next(depts);
		assertEquals(WaitingQueueDepartActivity.class.getName(), toQueue.getComponent().getClassName());

		final WaitingQueueDepartActivity q = launch(WaitingQueueDepartActivity.class, toQueue);
		final ListView queue = (ListView) q.findViewById(R.id.waiting_queue_depart_list);
		await(() -> queue.getCount() == 2);
		// The queue screen is titled with the chosen department.
		assertEquals("心血管内科", q.getTitle().toString());
		String dept = shown(queue);
		assertTrue(dept, dept.contains("门诊楼二楼A区3诊室 | 12 |") && dept.contains("门诊楼二楼A区1诊室 | 5 |"));
	}

	@Test
	public void hospitalFlagsDecideDrugQueueSubHospitalChoiceAndRefreshButton() throws Exception {
		Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
		// The flags are set before login so that the screens read them as they start.
		params.put("HasDrugQueue", "0");
		params.put("HasSubHospitals", "0");
		login();
		WatingQueueActivity a = launch(WatingQueueActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.waiting_queue_list);
		await(() -> list.getCount() == 1);
		// Without drug queues one row remains, giving the wait as 12 - 8 = 4.
		assertEquals("心血管内科 张建国：您的号 12，当前 8，前面还有 4 人 | ", shown(list));
		// no sub-hospitals: straight to the departments, no choice asked
		menu(a, 1);
		Intent toDepts = next(a);
		// No dialog was ever shown, so the department list opens at once, without a sub-hospital
		// extra.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(DepartExpandableActivity.class.getName(), toDepts.getComponent().getClassName());
		assertEquals(WaitingQueueDepartActivity.class, toDepts.getSerializableExtra("key_next_activity"));
		assertFalse(toDepts.hasExtra("key_sub_hospital"));

		// without department queues: a plain refresh button instead of the menu
		params.put("HasDeptQueue", "0");
		WatingQueueActivity b = launch(WatingQueueActivity.class);
		final TextView time = (TextView) b.findViewById(R.id.waiting_queue_refresh_time);
		// With HasDeptQueue set to 0 the menu is hidden and the refresh button takes its place.
		assertEquals(View.GONE, b.findViewById(R.id.waiting_queue_menu).getVisibility());
		// The first load must finish before the sentinel is set, or the initial load could pass
		// for the refresh.
		await(() -> !time.getText().toString().equals("--:--"));
		time.setText("--:--");
		b.findViewById(R.id.waiting_queue_refresh).performClick();
		await(() -> !time.getText().toString().equals("--:--"));
	}
}
