/*
 * Drives the examination navigation screen against the web service in two cases. A user holding
 * two bound cards sees pending examinations from both cards in groups that are all expanded, and
 * the empty view stays hidden. A family member whose card has nothing pending gets the no-record
 * message, both as a toast and in the now visible empty view. Card bindings and the current family
 * account are changed before the activity is launched, so that the screen loads with them.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;

import org.junit.Test;

/** Examination navigation: the pending examinations of every bound card in one expanded list. */
public class ECheckNavTest extends AppTest {

	/**
	 * Builds a card record of type 1 at hospital code 10001 for the given ehrId, then binds or
	 * unbinds it through WebServiceController; the ehrId must name the holder the call acts on.
	 */
	private void bind(String cardNo, String ehrId, boolean bind) throws Exception {
		ExT_Phr_CardBindRec rec = new ExT_Phr_CardBindRec();
		rec.setCardNo(cardNo);
		rec.setCardType(1);
		rec.setEhrId(ehrId);
		rec.setHospitalCode("10001");
		if (bind) {
			WebServiceController.bindCard(rec);
		} else {
			WebServiceController.unBindCard(rec);
		}
	}

	@Test
	public void pendingExaminationsOfEveryBoundCardInOneExpandedList() throws Exception {
		login();
		// 张三 holds a second card: 李芳's, moved over on the stand-in
		bind("100000000003", "E2001", false);
		bind("100000000003", "E1001", true);
		final ECheckNavActivity a = launch(ECheckNavActivity.class);
		final ExpandableListView list = (ExpandableListView) a.findViewById(android.R.id.list);
		// The load is asynchronous, so the test waits for two groups with the second one expanded;
		// checking the first one afterwards shows that every group is expanded, not only the last.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.isGroupExpanded(1));
		assertTrue(list.isGroupExpanded(0));
		// The joined text of the list must hold entries from both cards: examination names, a
		// place line and an amount line.
		String shown = shown(list);
		assertTrue(shown.contains("腹部彩超"));
		assertTrue(shown.contains("检查地点：医技楼一楼超声室"));
		assertTrue(shown.contains("胸部正位片"));
		assertTrue(shown.contains("金额：60.00元"));
		assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void noPendingExaminationShowsNoRecord() throws Exception {
		login();
		T_Phr_BaseInfo child = new T_Phr_BaseInfo();
		child.setEhrID("E1002");
		child.setName("张小雨");
		// Making E1002 the current family account makes the screen query that member's card rather
		// than the logged-in user's.
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(child);
		bind("100000000002", "E1002", true);
		final ECheckNavActivity a = launch(ECheckNavActivity.class);
		final String none = a.getString(R.string.msg_no_record);
		// The toast carries the same string that the empty view then shows.
		await(() -> none.equals(toast()));
		assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
		assertEquals(none, text(a, android.R.id.empty));
	}
}
