/*
 * Checks the two price lists, drugs on the first tab and medical services on the second, each
 * loaded in full and then narrowed by a keyword search. Each tab's views are reached through the
 * activity's tabs adapter, and every search is followed by waiting for the list count to change.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;

import org.junit.Test;

/** The price lists: drug prices and medical-service prices, narrowed by a keyword. */
public class PriceQueryTest extends AppTest {

	private void search(View tab, String keyword) {
		((EditText) tab.findViewById(R.id.price_query_keyword)).setText(keyword);
		tab.findViewById(R.id.price_query_search).performClick();
	}

	@Test
	public void drugAndMedicalPricesNarrowedByKeyword() throws Exception {
		login();
		PriceQueryActivity a = launch(PriceQueryActivity.class);
		// Each tab's page view is taken from the activity's tabs adapter, because both tabs use
		// the same view ids.
		final View drugTab = a.mTabsAdapter.getCurrentItem(0).getView();
		final ListView drugs = (ListView) drugTab.findViewById(R.id.price_query_list);
		// The unfiltered drug list holds three items.
		await(() -> drugs.getCount() == 3);
		assertTrue(shown(drugs).startsWith("12.50 | 阿司匹林肠溶片 | 规格：100mg*30片 | 单位：盒 | 8.00 | 阿莫西林胶囊 | "));

		search(drugTab, "阿");
		// Two of the three drug names contain "阿", so the count falls from 3 to 2.
		await(() -> drugs.getCount() == 2);
		assertTrue(shown(drugs).contains("阿莫西林胶囊"));
		// a medical service is no drug: no match, and the screen says so
		search(drugTab, "彩超");
		await(() -> drugs.getCount() == 0);
		// With no match the tab shows only the keyword field, the search button and the empty
		// message.
		assertEquals("彩超 | 搜索 | 没有找到相关项目 | ", shown(drugTab));

		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final View medicalTab = a.mTabsAdapter.getCurrentItem(1).getView();
		final ListView services = (ListView) medicalTab.findViewById(R.id.price_query_list);
		await(() -> services.getCount() == 4);
		search(medicalTab, "彩超");
		// Among the four services only the abdominal ultrasound matches "彩超".
		await(() -> services.getCount() == 1);
		assertEquals("120.00 | 腹部彩超 | 规格：肝胆胰脾 | 单位：次 | ", shown(services));
	}
}
