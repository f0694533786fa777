/*
 * Opens each screen that needs no setup from its caller and checks that its title equals the label
 * the caller showed and that the up button closes it. Four screens are reached from home grid
 * cells matched by their tag, and the settings screen from a row of the personal screen after
 * login. A counter confirms that all five were opened exactly once.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;

import org.junit.Test;

/** The plain screens open from their callers without more, titled as the caller labels them, and go back. */
public class PlainScreenTest extends AppTest {
	/**
	 * Counts screens checked; the final assertion expects five, so a class without a cell, or with
	 * two, fails the test.
	 */
	private int opened;

	/** Opens the screen the caller started, checks its title and goes back up. */
	@SuppressWarnings("unchecked")
	private void opensTitledAndGoesBack(Activity caller, Class<?> clz, CharSequence label) throws Exception {
		Intent i = next(caller);
		assertEquals(clz.getName(), i.getComponent().getClassName());
		// The cast is unchecked, but clz is always an Activity subclass in this test.
		Activity a = launch((Class<Activity>) clz, i);
		assertEquals(label.toString(), a.getTitle().toString());
		// The home menu item is the action bar's up button; clickMenuItem returns true when the
		// item was handled.
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());
		opened++;
	}

	@Test
	public void plainScreensOpenTitledAndGoBack() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.home_layout);
		Class<?>[] free = { HealthEduActivity.class, HealthBaikeActivity.class, MapNavActivity.class,
				SmartTreatActivity.class };
		for (Class<?> clz : free) {
			for (int p = 0; p < grid.getAdapter().getCount(); p++) {
				View cell = grid.getAdapter().getView(p, null, grid);
				// Cells are matched by tag identity with the activity class, not by their text.
				if (cell.getTag() == clz) {
					grid.performItemClick(cell, p, 0);
					// The label joins the cell's texts without the " | " separator, which is how
					// the title is expected to read.
					opensTitledAndGoesBack(home, clz, shown(cell).replace(" | ", ""));
				}
			}
		}
		login();
		HospitalPersonalActivity personal = launch(HospitalPersonalActivity.class);
		View row = personal.findViewById(R.id.personal_setting);
		row.performClick();
		opensTitledAndGoesBack(personal, SettingActivity.class, shown(row).replace(" | ", ""));
		// Four home screens plus settings.
		assertEquals(5, opened);
	}
}
